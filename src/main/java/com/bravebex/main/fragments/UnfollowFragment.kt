/*
 * Builds a confirmation overlay over this frame: a translucent dark backdrop, a profile panel that
 * shows a question naming the stored profile plus its avatar, and cancel and unfollow buttons. The
 * buttons grow to 1.1 scale while focused and pass clicks to an optional listener. The panel's
 * inflate callback reads the lateinit profile, so setProfile must have run before that layout
 * inflates, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.bravebex.main.fragments

import android.view.View
import android.widget.TextView
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.RectangleControl
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.R
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.social.tools.AvatarTools
import com.bravebex.video.components.ImageLoaderByViewId

class UnfollowFragment(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {
    private lateinit var background: RectangleControl
    private lateinit var profileInfoControl: ViewControl
    private lateinit var cancelButton: ViewControl
    private lateinit var unfollowButton: ViewControl
    /**
     * Built at construction, so it exists before init; requests go into the view with id
     * R.id.icon.
     */
    private val imageLoader = ImageLoaderByViewId(resourcesManager, R.id.icon)
    private lateinit var profile: ProfileItem
    private var listener: UnfollowFragmentListener? = null

    override fun init() {
        super.init()

        background = RectangleControl()
        background.setPosition(0f, 0f, 0.2f)
        // Covers the whole frame, so the dim colour sits behind everything added after it.
        background.setSize(width, height)
        background.setColor(0.12f, 0.12f, 0.12f)
        background.alpha = .7f
        addControl(background)

        profileInfoControl = ViewControl(bravebexContext)
        // For example, with width 2 and height 1.2 the panel sits at (1.0, 0.1) and is 2 by 0.6.
        profileInfoControl.setPosition(width * .5f, height / 12.0f, -1f)
        profileInfoControl.setFixedSize(width, height * .5f)
        profileInfoControl.setLayoutId(R.layout.main_fragment_profile)
        profileInfoControl.setOnInflateListener(object : ViewControl.OnViewInflateListener {
            override fun OnViewInflated(view: View) {
                val textView = profileInfoControl.findViewById(R.id.username) as TextView
                val str = resourcesManager.getString(R.string.main_unfollow_question)
                // The localized question is used as a format string, with profile.username as its
                // argument.
                val string = String.format(str, profile.username)
                textView.text = string
                val userAvatarUrl = AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, profile.uid)

                // With no avatar URL, no image request is made and the layout's own icon content
                // stays.
                if (userAvatarUrl != null) {
                    loadImage(profileInfoControl, userAvatarUrl)
                }

                profileInfoControl.invalidateView()
            }
        })
        profileInfoControl.pivotX = 0.5f
        // Applied after setPosition, so the depth goes from -1 to -1.1.
        profileInfoControl.z = profileInfoControl.z - 0.1f
        addControl(profileInfoControl)

        cancelButton = ViewControl(bravebexContext)
        cancelButton.setFixedSize(width * .3f, height * .08f)
        cancelButton.setPosition(width * .3f, height * .8f, -1f)
        // This assignment replaces the 0.8 × height y given to setPosition, so the button ends at
        // 0.6 × height.
        cancelButton.y = height * .6f
        cancelButton.pivotX = 0.5f
        cancelButton.setLayoutId(R.layout.main_grey_button)
        cancelButton.setAutoClick(true)
        cancelButton.setOnInflateListener(object : ViewControl.OnViewInflateListener {
            override fun OnViewInflated(view: View) {
                (cancelButton.findViewById(R.id.text) as TextView).text = resourcesManager.getString(R.string.main_cancel_button_title)
                cancelButton.invalidateView()
            }
        })
        // Scale returns to 1.0 on unfocus, so only the focused button is enlarged.
        cancelButton.setOnFocusListener(object : OnControlFocus {
            override fun onControlFocused(control: Control) {
                cancelButton.setTargetScale(1.1f)
            }

            override fun onControlUnfocused(control: Control) {
                cancelButton.setTargetScale(1.0f)
            }
        })
        // The safe call means clicks before a listener is set do nothing.
        cancelButton.setOnClickListener(OnControlClick { listener?.cancelClick() })
        addControl(cancelButton)

        unfollowButton = ViewControl(bravebexContext)
        unfollowButton.setFixedSize(width * .3f, height * .08f)
        // Same size and row as cancel, at 0.7 × width instead of 0.3, so the two buttons sit side
        // by side.
        unfollowButton.setPosition(width * .7f, height * .8f, -1f)
        unfollowButton.y = height * .6f
        unfollowButton.pivotX = 0.5f
        unfollowButton.setLayoutId(R.layout.main_orange_button)
        unfollowButton.setAutoClick(true)
        unfollowButton.setOnInflateListener(object : ViewControl.OnViewInflateListener {
            override fun OnViewInflated(view: View) {
                (unfollowButton.findViewById(R.id.text) as TextView).text = resourcesManager.getString(R.string.main_unfollow_button_title)
                unfollowButton.invalidateView()
            }
        })
        unfollowButton.setOnFocusListener(object : OnControlFocus {
            override fun onControlFocused(control: Control) {
                unfollowButton.setTargetScale(1.1f)
            }

            override fun onControlUnfocused(control: Control) {
                unfollowButton.setTargetScale(1.0f)
            }
        })
        unfollowButton.setOnClickListener(OnControlClick { listener?.unfollowClick() })
        addControl(unfollowButton)
    }

    /**
     * Only stores the value; a panel that has already inflated keeps the text it built earlier.
     */
    fun setProfile(profile: ProfileItem) {
        this.profile = profile
    }

    /**
     * Replaces any earlier listener; both buttons read this field when clicked, not when created.
     */
    fun setUnfollowFragmentListener(listener: UnfollowFragmentListener) {
        this.listener = listener
    }

    /**
     * Delegates to the shared imageLoader, which targets the R.id.icon view inside the given
     * control.
     */
    private fun loadImage(control: ViewControl, url: String) {
        imageLoader.requestImage(control, url)
    }

    /**
     * Receives the two button clicks; neither callback gets arguments, so the caller must keep
     * track of which profile is shown.
     */
    interface UnfollowFragmentListener {
        fun cancelClick()
        fun unfollowClick()
    }
}
