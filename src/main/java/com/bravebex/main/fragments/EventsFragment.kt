/*
 * Drives a paginated menu from event-bus replies. The pagination fragment asks for a page,
 * request() posts it under a fresh id, and onEventMainThread feeds the matching reply back into
 * the menu. The bus subscription lasts from onStart to onStop, and every start reloads the current
 * page. The adapter inflates one row per visible slot and binds an item's creator, type, target
 * and relative time to it.
 */
package com.bravebex.main.fragments

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.widget.TextView
import com.bravebex.basevr.controls.Control
import com.bravebex.basevr.controls.FrameLayout
import com.bravebex.basevr.controls.OnControlClick
import com.bravebex.basevr.controls.ViewControl
import com.bravebex.basevr.controls.menus.AnimationPageMenuAdapter
import com.bravebex.basevr.fragments.menus.LoadingPageMenuFragment
import com.bravebex.basevr.fragments.menus.PaginationLoadingPageMenuFragment
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.R
import com.bravebex.main.extensions.unregisterSafe
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.events.SocialEventsEvent
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.EventItem

/**
 * A paged list of social events for one scope (0 public, 1 me, 2 following). Pages are asked for
 * with SocialRequestEvent 6 and arrive as SocialEventsEvent; clicking an unread event marks it read
 * (SocialRequestEvent 19).
 */
class EventsFragment(bravebexContext: BravebexContext) : FrameLayout(bravebexContext) {
    var scope: Int = 0
    /**
     * Holds the id of the latest page request. Replies with any other id are ignored, so a reply
     * to an older request that arrives after a newer one was posted is dropped.
     */
    private var requestId = -1
    private val inflater: LayoutInflater = LayoutInflater.from(resourcesManager.context)
    private lateinit var menuFragment: PaginationLoadingPageMenuFragment<EventItem, ViewControl>

    /**
     * The adapter reads menuFragment only inside its callbacks, after init has assigned it. Five
     * rows of one column make a page of five items.
     */
    private fun createAdapter() = object : AnimationPageMenuAdapter<ViewControl>(parent) {
        override fun getRows(): Int = 5

        override fun getColumns(): Int = 1

        override fun getCount(): Int = menuFragment.items.size

        override fun createControl(width: Float, height: Float): ViewControl {
            val control = ViewControl(bravebexContext)
            control.setFixedSize(width, height)
            // The row is inflated with no parent view, so layout attributes on its root are
            // ignored; the fixed size set above decides the control's size.
            control.view = inflater.inflate(R.layout.main_log_history_item, null)
            return control
        }

        override fun bindControl(viewControl: ViewControl, position: Int, index: Int) {
            // position indexes the items loaded so far. The title joins only the non-null parts:
            // creator "ann", no type and target "photo" give "ann photo". The date is shown
            // relative to now.
            val item = menuFragment.items[position]
            (viewControl.findViewById(R.id.title) as TextView).text =
                    listOfNotNull(item.creator, item.type, item.target).joinToString(" ")
            (viewControl.findViewById(R.id.date) as TextView).text =
                    DateUtils.getRelativeTimeSpanString(item.created)
            // The listener is set again on every bind, so a reused control always marks the item
            // it currently shows.
            viewControl.setOnClickListener(object : OnControlClick {
                override fun click(control: Control) {
                    markRead(item)
                }
            })
            viewControl.invalidateView()
            viewControl.isVisible = true
        }

        override fun unbindControl(viewControl: ViewControl) {
            // The control is hidden, not removed; removeControl below does nothing, so the control
            // stays attached.
            viewControl.isVisible = false
        }

        override fun removeControl(viewControl: ViewControl) {
        }
    }

    /**
     * isRead is set locally before the post, so repeated clicks send at most one request 19. That
     * request carries only the event id and request id 0.
     */
    private fun markRead(item: EventItem) {
        if (!item.isRead) {
            item.isRead = true
            val bundle = Bundle()
            bundle.putString("eventId", item.id)
            eventBus.post(SocialRequestEvent(19, 0, bundle))
        }
    }

    /**
     * Each call takes the next id from the shared counter and overwrites requestId, so only the
     * newest page request can be answered here. page and count come from the pagination fragment.
     */
    private fun request(page: Int, count: Int) {
        requestId = NetworkingConstants.nextId.incrementAndGet()
        val bundle = Bundle()
        bundle.putInt("scope", scope)
        bundle.putInt("page", page)
        bundle.putInt("per_page", count)
        eventBus.post(SocialRequestEvent(6, requestId, bundle))
    }

    override fun init() {
        super.init()
        // The menu is sized to fill this frame and routes its page requests to request().
        menuFragment = PaginationLoadingPageMenuFragment<EventItem, ViewControl>(bravebexContext).apply {
            setSize(this@EventsFragment.width, this@EventsFragment.height)
            adapter = createAdapter()
            listener = object : PaginationLoadingPageMenuFragment.onRequestItemsListener {
                override fun onRequestItems(pageIndex: Int, count: Int) {
                    request(pageIndex, count)
                }
            }
        }
        addControl(menuFragment)
    }

    /**
     * A reply counts only if its id matches the latest request and its status is non-zero. Status
     * 1 marks the menu loaded; any other status marks it failed. Items and total change only when
     * the reply has notifications. The page falls back to 1 when the bundle or its key is missing.
     * The status change and the redraw happen even when no items arrive.
     */
    fun onEventMainThread(event: SocialEventsEvent) {
        if (event.requestIdentity != requestId || event.status == 0) {
            return
        }
        val page = event.bundle?.getInt("page", 1) ?: 1
        menuFragment.status = if (event.status == 1) LoadingPageMenuFragment.STATUS_LOADED else LoadingPageMenuFragment.STATUS_FAILED
        event.notifications?.let {
            menuFragment.addItems(page, it)
            menuFragment.totalSize = event.total
        }
        menuFragment.update()
        menuFragment.updateControls()
    }

    override fun onStart() {
        super.onStart()
        // The check keeps a start that had no stop before it from registering a second time.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
        // Asking again for the current page on every start refreshes it. Because that request gets
        // a new id, any reply to a request made before the stop is dropped.
        menuFragment.requestWithPageIndex(menuFragment.indexPage)
    }

    override fun onStop() {
        // Unregistering before super.onStop means no reply reaches the menu while it stops or
        // afterwards.
        eventBus.unregisterSafe(this)
        super.onStop()
    }
}
