/*
 * Builds a three-tab panel of event lists, where each tab holds its own EventsFragment set to a
 * different scope. All three are created and registered in init, after the base TabbedFragment has
 * set itself up.
 */
package com.bravebex.main.fragments.main

import com.bravebex.basevr.controls.TabbedFragment
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.R
import com.bravebex.main.fragments.EventsFragment

class HomeLeftFragment(bravebexContext: BravebexContext) : TabbedFragment(bravebexContext) {

    private lateinit var publicEventsFragment: EventsFragment
    private lateinit var friendsEventsFragment: EventsFragment
    private lateinit var meEventsFragment: EventsFragment

    override fun init() {
        super.init()

        publicEventsFragment = EventsFragment(bravebexContext).apply {
            /*
            Scope values:
            0 is Public
            1 is Me
            2 is Following (friends)
             */
            scope = 0
        }
        add(resourcesManager.getString(R.string.main_title_public), publicEventsFragment)
        // Tabs appear in the order they are added, so the tab order is Public, Following, Me,
        // while the scope values run 0, 2, 1.
        friendsEventsFragment = EventsFragment(bravebexContext).apply {
            scope = 2
        }
        add(resourcesManager.getString(R.string.main_title_following), friendsEventsFragment)
        meEventsFragment = EventsFragment(bravebexContext).apply {
            scope = 1
        }
        add(resourcesManager.getString(R.string.main_title_me), meEventsFragment)
    }
}
