/*
 * Shows a paged 3×3 grid of user profiles for one scope (searchKind) and opens a ProfileScene when
 * a cell is clicked. init builds the grid adapter and a PaginationLoadingPageMenuFragment, and
 * that menu's page requests go to request(), which posts a SocialRequestEvent with an action code
 * chosen by scope. Replies arrive as SocialFriendsEvent and are merged into the menu only while
 * authorized and only when their scope matches searchKind. AuthenticatedEvent sets authStatus,
 * which decides whether to re-request the current page or clear the data, and update() turns that
 * status into the menu's loading state. init has to run before onStart or any event, because
 * menuFragment and adapter are lateinit.
 */
package com.bravebex.main.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.OnControlFocus
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.controls.menus.AnimationPageMenuAdapter
import com.bravebex.basevr.fragments.menus.LoadingPageMenuFragment
import com.bravebex.basevr.fragments.menus.PaginationLoadingPageMenuFragment
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.events.ActionTrackerEvent
import com.bravebex.main.R
import com.bravebex.main.extensions.unregisterSafe
import com.bravebex.main.scenes.ProfileScene
import com.bravebex.networking.events.AuthenticatedEvent
import com.bravebex.networking.events.SocialFriendsEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.social.tools.AvatarTools
import com.bravebex.video.components.ImageLoaderByViewId

class FriendsFragment(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {
    /**
     * Placeholder icon decoded in init; unbindControl puts it back into recycled cells so a
     * previous user's avatar is not left showing.
     */
    private var previewBitmap: Bitmap? = null
    private lateinit var adapter: AnimationPageMenuAdapter<ViewControl>
    /**
     * Stays -1 until the first AuthenticatedEvent; only 1 counts as authorized, so replies that
     * arrive earlier are dropped.
     */
    private var authStatus: Int = -1
    private val inflater: LayoutInflater = LayoutInflater.from(resourcesManager.context)
    private lateinit var menuFragment: PaginationLoadingPageMenuFragment<ProfileItem, ViewControl>
    /**
     * Must match one of the scopes handled in request(), or no request is posted; it is also
     * compared with the reply's "scope" in onEvent.
     */
    var searchKind: String = "Friends"

    private fun postSocialRequest(action: Int, bundle: Bundle) {
        eventBus.post(SocialRequestEvent(action, 0, bundle))
    }

    private val isAuthorized: Boolean
        get() = authStatus == 1

    private fun createAdapter(): AnimationPageMenuAdapter<ViewControl> {
        // Reads items from menuFragment, so it works only once init has assigned menuFragment.
        return object : AnimationPageMenuAdapter<ViewControl>(parent) {
            private val imageLoader = ImageLoaderByViewId(resourcesManager, R.id.icon)
            override fun getRows(): Int = 3
            override fun getColumns(): Int = 3
            /**
             * getCount is the number of loaded items, while a page holds up to 3 × 3 = 9 cells.
             */
            override fun getCount(): Int = menuFragment.items.size

            override fun createControl(width: Float, height: Float): ViewControl {
                val control = ViewControl(bravebexContext)
                // Cells start transparent and pivot at their centre, so the 1.05 focus scale grows
                // evenly around the middle.
                control.alpha = 0f
                control.setPivot(0.5f, 0.5f)
                control.setFixedSize(width, height)
                control.setOnFocusListener(object : OnControlFocus {
                    override fun onControlFocused(control: Control) {
                        control.setScale(1.05f)
                    }

                    override fun onControlUnfocused(control: Control) {
                        control.setScale(1f)
                    }
                })
                control.view = inflater.inflate(R.layout.main_profile_item, null)
                return control
            }

            override fun unbindControl(viewControl: ViewControl) {
                (viewControl.findViewById(R.id.title) as TextView).text = ""
                (viewControl.findViewById(R.id.icon) as ImageView).setImageBitmap(previewBitmap)
                viewControl.invalidateView()
                viewControl.isVisible = false
            }

            /**
             * position indexes menuFragment.items; the click listener captures this profileItem,
             * so each rebind replaces the target profile.
             */
            override fun bindControl(viewControl: ViewControl, position: Int, index: Int) {
                val profileItem = menuFragment.items[position]
                val textTitle = viewControl.findViewById(R.id.title) as TextView
                textTitle.text = profileItem.username
                viewControl.setOnClickListener(object : OnControlClick {
                    override fun click(control: Control) {
                        val bundle = Bundle()
                        bundle.putString("FragmentId", "Right")
                        bundle.putString("Action", "FriendClick")
                        bundle.putBoolean("TopFriend", profileItem.isTopFriend)
                        eventBus.post(ActionTrackerEvent("VR_Main_ScreenAction", bundle))
                        openProfile(profileItem)
                    }
                })
                // The avatar URL is built from the user's uid, and the loader writes it into the
                // cell's R.id.icon view.
                imageLoader.requestImage(viewControl, AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration, profileItem.uid))
                viewControl.invalidateView()
                viewControl.isVisible = true
            }

            override fun removeControl(viewControl: ViewControl) {

            }
        }
    }

    private fun request(page: Int, count: Int) {
        val bundle = Bundle()
        bundle.putInt("page", page)
        bundle.putInt("per_page", count)
        bundle.putString("scope", searchKind)
        // Both follow scopes also send a field list, while "Friends" sends only paging and scope;
        // the codes 14, 15 and 24 select the request kind.
        when (searchKind) {
            "FollowedUsers" -> {
                bundle.putString("fields", "email,username,firstName,lastName,accessToken,connectionCount")
                postSocialRequest(14, bundle)
            }

            "Followers" -> {
                bundle.putString("fields", "email,username,firstName,lastName,accessToken,connectionCount")
                postSocialRequest(15, bundle)
            }

            "Friends" -> postSocialRequest(24, bundle)
        }
    }

    /**
     * authStatus 0 maps to applyLoadingStatus(0), which is STATUS_LOADING, and 2 maps to 3, which
     * is STATUS_NOT_AUTHORIZED; 1 and -1 keep whatever status onEvent last set before the menu
     * redraws.
     */
    private fun update() {
        // 0 = authentication in progress, 2 = not authorized
        if (authStatus == 0) {
            applyLoadingStatus(0)
        } else if (authStatus == 2) {
            applyLoadingStatus(3)
        }
        menuFragment.update()
        menuFragment.updateControls()
    }

    public override fun init() {
        super.init()
        previewBitmap = BitmapFactory.decodeResource(resourcesManager.resources, R.drawable.main_preview_icon)
        adapter = createAdapter()
        // The menu takes this fragment's size and sends its page requests to request() with the
        // page number and page size.
        menuFragment = PaginationLoadingPageMenuFragment<ProfileItem, ViewControl>(bravebexContext).apply {
            setSize(this@FriendsFragment.width, this@FriendsFragment.height)
            adapter = this@FriendsFragment.adapter
            setMenuPadding(0.2f, 0.4f, 0.2f, 0.4f)
            emptyListMessage = this@FriendsFragment.resourcesManager.getString(R.string.main_friends_empty)
            errorMessage = this@FriendsFragment.resourcesManager.getString(R.string.main_friends_error)
            listener = (object : PaginationLoadingPageMenuFragment.onRequestItemsListener {
                override fun onRequestItems(page: Int, count: Int) {
                    request(page, count)
                }
            })
        }
        addControl(menuFragment)
        update()
    }

    /**
     * A reply for page 1, or any reply while the menu is still loading, copies its status into the
     * menu and triggers update(). For example, a page 2 reply with status 1 while the menu is
     * already loaded appends its items and total without redrawing through update().
     */
    fun onEvent(friendsEvent: SocialFriendsEvent) {
        if (!isAuthorized) {
            return
        }
        val searchRequest = friendsEvent.bundle.getString("scope")
        if (searchRequest == null || searchRequest != searchKind) {
            return
        }
        try {
            val page = friendsEvent.bundle.getInt("page")
            val fullUpdate = page == 1 || menuFragment.status == LoadingPageMenuFragment.STATUS_LOADING
            if (fullUpdate) {
                menuFragment.status = friendsEvent.status
            }
            // Items are added only when the menu has left the loading state and the reply reports
            // status 1.
            if (menuFragment.status != LoadingPageMenuFragment.STATUS_LOADING) {
                if (friendsEvent.status == 1) {
                    menuFragment.addItems(page, friendsEvent.friends)
                    menuFragment.totalSize = friendsEvent.total
                }
            }
            if (fullUpdate) {
                update()
            }
        } catch (e: Exception) {
            // Any exception here is logged and swallowed, so a malformed reply leaves the current
            // grid as it was.
            FdLog.e(TAG, e)
        }
    }

    /**
     * Status 1 re-requests the page currently shown; status 2 drops both the displayed items and
     * the stored dataset.
     */
    fun onEventMainThread(authenticateEvent: AuthenticatedEvent) {
        authStatus = authenticateEvent.status
        if (authStatus == 1) {
            menuFragment.requestWithPageIndex(menuFragment.indexPage)
        } else if (authStatus == 2) {
            menuFragment.clear()
            menuFragment.resetDataset()
        }
        update()
    }

    override fun onStart() {
        super.onStart()
        if (!eventBus.isRegistered(this)) {
            // Sticky registration delivers the most recent sticky events on subscribe, so an
            // authentication state posted before this fragment started still reaches it.
            eventBus.registerSticky(this)
        }
        if (isAuthorized) {
            menuFragment.requestWithPageIndex(menuFragment.indexPage)
            update()
        }
    }

    override fun onStop() {
        // Unregistering before the parent stops keeps events from reaching a stopped fragment.
        eventBus.unregisterSafe(this)
        super.onStop()
    }

    /**
     * Showing fades in through targetAlpha, while hiding sets alpha to 0 at once.
     */
    override fun setVisible(visible: Boolean) {
        super.setVisible(visible)
        if (visible) {
            targetAlpha = 1f
        } else {
            alpha = 0f
        }
    }

    /**
     * Turns the local codes 0 to 3 into menu statuses; any other code falls back to loading.
     */
    private fun applyLoadingStatus(status: Int) {
        menuFragment.status = when (status) {
            0 -> LoadingPageMenuFragment.STATUS_LOADING
            1 -> LoadingPageMenuFragment.STATUS_LOADED
            2 -> LoadingPageMenuFragment.STATUS_FAILED
            3 -> LoadingPageMenuFragment.STATUS_NOT_AUTHORIZED
            else -> LoadingPageMenuFragment.STATUS_LOADING
        }
    }

    /**
     * Each click builds a new ProfileScene for the chosen item and hands it to the scene manager.
     */
    private fun openProfile(profileItem: ProfileItem) {
        val scene = ProfileScene(bravebexContext)
        scene.profile = profileItem
        sceneManager.show(scene)
    }

    companion object {
        private val TAG = FriendsFragment::class.java.simpleName
    }
}
