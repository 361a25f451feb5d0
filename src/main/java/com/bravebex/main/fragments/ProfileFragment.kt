/*
 * Shows one user's profile in a VR panel: avatar, username and connection count, plus a logout
 * button on one's own profile or follow/following buttons on someone else's. init builds the
 * controls and registers with the event bus, and it reads profile, so setProfile must run before
 * init. A successful AuthenticatedEvent stores the security contexts and sends a friendship query.
 * Friendship and follow-result events then set isFollowing, which decides which follow button is
 * visible. The text views exist only after the layout inflates, so updateProfile fills them only
 * from then on.
 */
package com.bravebex.main.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.RectangleControl
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.infrastructure.security.ISecurityContext
import com.bravebex.main.R
import com.bravebex.main.environment.MainModuleConfigurationEvent
import com.bravebex.main.extensions.registerStickySafe
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialFollowResultEvent
import com.bravebex.networking.events.SocialFriendsEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.security.AuthenticationHelpers
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.networking.services.FacebookSecurityContext
import com.bravebex.networking.services.events.LogoutRequestEvent
import com.bravebex.social.tools.AvatarTools
import com.bravebex.video.components.ImageLoaderByViewId
import java.util.Locale

class ProfileFragment(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {
    private lateinit var background: RectangleControl
    private lateinit var profileInfoControl: ViewControl
    private lateinit var logoutButtonControl: ViewControl
    private lateinit var imageView: ImageView
    private lateinit var usernameView: TextView
    private lateinit var amountView: TextView
    private lateinit var followButton: ViewControl
    private lateinit var followingButton: ViewControl
    /**
     * Runs when the following button is clicked; while null, those clicks do nothing.
     */
    private var followingButtonClickCallback: (() -> Unit)? = null

    private val imageLoader = ImageLoaderByViewId(resourcesManager, R.id.icon)
    /**
     * Guards updateProfile against touching the lateinit views before OnViewInflated assigns them.
     */
    private var inflated = false
    /**
     * Set on the first successful authentication. Together with setProfile, this sends the
     * friendship query once both the login and the profile are present, in whichever order they
     * arrive.
     */
    private var authenticated = false
    private val inflater = LayoutInflater.from(resourcesManager.context)
    private lateinit var profile: ProfileItem
    /**
     * Checked by AuthenticationHelpers.canFollow when follow is clicked; stays empty until a
     * successful AuthenticatedEvent.
     */
    private var securityContexts: List<ISecurityContext> = emptyList()
    private var isFollowing: Boolean = false

    // Requests the friendship state with the shown user (request type 14)
    private fun checkVisibility() {
        // One's own profile has no friendship state to query.
        if (profile.isOwnProfile) return
        val todo = Bundle(1).apply {
            // The backslash escapes the Kotlin template, so the value is a literal "$me,_id:"
            // followed by the uid; for uid "42" it becomes "$me,_id:42".
            this.putString("userId", "\$me,_id:${profile.uid}")
        }
        eventBus.post(SocialRequestEvent(14, todo))
    }

    private fun updateFollowButtons() {
        // On one's own profile both follow buttons stay hidden as init left them; otherwise
        // exactly one of them is visible.
        if (!profile.isOwnProfile) {
            followingButton.setVisible(isFollowing)
            followButton.setVisible(!isFollowing)
        }
    }

    override fun dismiss() {
        eventBus.unregister(this)
        super.dismiss()
    }

    /**
     * Matches on the exact runtime class rather than with "is", so subclasses of
     * FacebookSecurityContext are not returned; gives null for a null list or when nothing
     * matches.
     */
    fun getFacebookContext(event: AuthenticatedEvent): FacebookSecurityContext? {
        if (event.securityContexts == null) return null
        return event.securityContexts.firstOrNull {
            it.javaClass == FacebookSecurityContext::class.java
        } as FacebookSecurityContext?
    }

    override fun init() {
        super.init()

        background = RectangleControl().apply {
            setSize(this@ProfileFragment.width, this@ProfileFragment.height)
            setColor(0.12f, 0.12f, 0.12f)
            setPivotX(0.5f)
            alpha = 0.7f
            addControl(this)
        }

        profileInfoControl = ViewControl(bravebexContext).apply {
            // The profile info fills the top half of the panel.
            setFixedSize(this@ProfileFragment.width, this@ProfileFragment.height * 0.5f)
            setLayoutId(R.layout.main_fragment_profile)
            setPivotX(0.5f)
            setOnInflateListener(object : ViewControl.OnViewInflateListener {
                override fun OnViewInflated(view: View) {
                    // These views are only reachable after inflation, which is why they are
                    // lateinit and assigned here.
                    imageView = findViewById(R.id.icon) as ImageView
                    usernameView = findViewById(R.id.username) as TextView
                    amountView = findViewById(R.id.amount) as TextView
                    inflated = true

                    // Shows any profile that was set before the layout finished inflating.
                    updateProfile()
                }
            })

            z -= 0.1f
            addControl(this)
        }

        followButton = ViewControl(bravebexContext).apply {
            // The follow and following buttons share y = 0.6 × height and overlap;
            // updateFollowButtons picks which one is visible.
            setFixedSize(this@ProfileFragment.width * 0.6f, this@ProfileFragment.height * 0.08f)
            y = this@ProfileFragment.height * 0.6f
            setPivotX(0.5f)
            setView(inflater.inflate(R.layout.main_follow_button, null))
            setAutoClick(true)
            setOnFocusListener(object : OnControlFocus {
                override fun onControlFocused(control: Control) {
                    setTargetScale(1.1f)
                }

                override fun onControlUnfocused(control: Control) {
                    setTargetScale(1f)
                }
            })
            setOnClickListener(object : OnControlClick {
                override fun click(control: Control) {
                    // Without a context that allows following, the user gets a restriction
                    // notification and no request is sent.
                    if (AuthenticationHelpers.canFollow(securityContexts))  {
                        val todo = Bundle(1).apply {
                            putString("userId", profile.uid)
                            // The confirmation text is formatted with the username in the English
                            // locale.
                            putString("followResponse", String.format(Locale.ENGLISH, this@ProfileFragment.resourcesManager.getString(R.string.main_following_message), profile.username))
                        }
                        // A SocialFollowResultEvent for request type 16 later marks the user as
                        // followed.
                        this@ProfileFragment.eventBus.post(SocialRequestEvent(16, todo))
                    } else {
                        this@ProfileFragment.sceneManager.addNotification(this@ProfileFragment.resourcesManager.getString(R.string.main_restriction_follow))
                    }
                }
            })

            z -= 0.1f
            // Stays hidden until the friendship state arrives.
            setVisible(false)
            addControl(this)
        }

        followingButton = ViewControl(bravebexContext).apply {
            setFixedSize(this@ProfileFragment.width * 0.7f, this@ProfileFragment.height * 0.08f)
            y = this@ProfileFragment.height * 0.6f
            setPivotX(0.5f)
            setView(inflater.inflate(R.layout.main_following_button, null))
            setAutoClick(true)
            setOnFocusListener(object : OnControlFocus {
                override fun onControlFocused(control: Control) {
                    setTargetScale(1.1f)
                }

                override fun onControlUnfocused(control: Control) {
                    setTargetScale(1f)
                }
            })
            setOnClickListener(object : OnControlClick {
                override fun click(control: Control) {
                    followingButtonClickCallback?.invoke()
                }
            })

            z -= 0.1f
            setVisible(false)
            addControl(this)
        }

        logoutButtonControl = ViewControl(bravebexContext).apply {
            setFixedSize(this@ProfileFragment.width * 0.6f, this@ProfileFragment.height * 0.08f)
            y = this@ProfileFragment.height * 0.8f
            setPivotX(0.5f)
            setView(inflater.inflate(R.layout.main_logout_button, null))
            setAutoClick(true)
            setOnFocusListener(object : OnControlFocus {
                override fun onControlFocused(control: Control) {
                    setTargetScale(1.1f)
                }

                override fun onControlUnfocused(control: Control) {
                    setTargetScale(1f)
                }
            })
            setOnClickListener(object : OnControlClick {
                override fun click(control: Control) {
                    this@ProfileFragment.eventBus.post(LogoutRequestEvent())
                }
            })

            z -= 0.1f
            addControl(this)
        }

        // Shown only on one's own profile. Visibility is set through alpha, not setVisible. This
        // line throws if setProfile has not run yet.
        logoutButtonControl.alpha = if (profile.isOwnProfile) 1f else 0f

        // Registers after every control exists, so handlers that arrive right away can use the
        // buttons.
        eventBus.registerStickySafe(this)
    }

    fun onEvent(event: AuthenticatedEvent) {
        // Status 1 means success; a null context list is stored as an empty list.
        if (event.status == 1) {
            this.securityContexts = event.securityContexts ?: emptyList()
        }
    }

    /**
     * On success it marks the panel as authenticated and sends the friendship query.
     */
    fun onEventMainThread(event: AuthenticatedEvent) {
        if (event.status == 1) {
            getFacebookContext(event)

            authenticated = true
            checkVisibility()
        }
    }

    fun setFollowingButtonClickCallback(callback: () -> Unit) {
        followingButtonClickCallback = callback
    }

    /**
     * Does not refresh the views; call updateProfile for that. If authentication is still pending,
     * the friendship query waits for onEventMainThread.
     */
    fun setProfile(profile: ProfileItem) {
        this.profile = profile

        if (authenticated) {
            checkVisibility()
        }
    }

    /**
     * Before inflation only the logout alpha changes; OnViewInflated calls this method again
     * later.
     */
    fun updateProfile() {
        if (inflated) {
            usernameView.text = profile.username ?: ""
            amountView.text =
                    String.format(
                        resourcesManager.getString(R.string.main_number_connections),
                        profile.connectionCount
                    )

            // A null URL skips loading, and whatever image was shown before stays.
            val avatarUrl = AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, profile.uid)
            if (avatarUrl != null) {
                loadAvatar(profileInfoControl, avatarUrl)
            }

            // Asks the ViewControl to re-render its Android view after the text changes.
            profileInfoControl.invalidateView()
        }

        logoutButtonControl.alpha = if (profile.isOwnProfile) 1f else 0f
    }

    fun onEvent(event: SocialFriendsEvent) {
        if (event.status == 1) {
            // Only a friends list of exactly one entry counts as following; zero or two or more
            // entries count as not following.
            isFollowing = event.friends.size == 1
        }

        // Runs even when the status is a failure, redrawing the buttons from the previous
        // isFollowing.
        updateFollowButtons()
    }

    private fun loadAvatar(view: ViewControl, url: String) {
        imageLoader.requestImage(view, url)
    }

    fun onEvent(event: SocialFollowResultEvent) {
        if (event.status == 1) {
            // Any successful result with a type other than 16 counts as not following; with type
            // 16 the following button is shown.
            isFollowing = event.requestType == 16
            updateFollowButtons()
        }
    }

    fun onEvent(event: MainModuleConfigurationEvent) {
    }
}
