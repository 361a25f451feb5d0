/*
 * Builds a two-tab panel: an apps shell tab and a friends tab that holds a second, nested
 * TabbedFragment with three FriendsFragment lists. Each tab switch inside the nested container
 * posts an ActionTrackerEvent on the event bus. All wiring happens in init, after the base tabbed
 * setup has run.
 */
package com.bravebex.main.fragments.main

import android.os.Bundle

import com.bravebex.basevr.controls.TabbedFragment
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.infrastructure.events.ActionTrackerEvent
import com.bravebex.main.R
import com.bravebex.main.fragments.FriendsFragment
import com.bravebex.main.fragments.ShellFragment

class HomeRightFragment(bravebexContext: BravebexContext) : TabbedFragment(bravebexContext) {
    /**
     * Height taken off the nested friends container, so it is this many units shorter than this
     * panel.
     */
    private val heightOffset = 3f


    /**
     * The kind string passed here is the only thing that differs between the three friend lists.
     */
    private fun createFriendsFragment(kind: String) = FriendsFragment(bravebexContext).apply {
        searchKind = kind
    }

    override fun init() {
        super.init()

        // Inside this apply block the receiver is the nested TabbedFragment, so
        // this@HomeRightFragment is needed to read the outer panel's size and resources. For
        // example, if the outer height is 10, the nested container is 7 tall.
        val friendsTabs = TabbedFragment(bravebexContext).apply {
            layoutId = R.layout.main_frieinds_tab_item
            setTabsPaddings(0f, 0.5f, 0f, 0f)
            tabsHeight = 2.0f
            setSize(this@HomeRightFragment.width, this@HomeRightFragment.height - heightOffset)

            val friendsFragment = createFriendsFragment("Friends")
            add(this@HomeRightFragment.resourcesManager.getString(R.string.main_tab_buddies), friendsFragment)
            val followersFragment = createFriendsFragment("Followers")
            add(this@HomeRightFragment.resourcesManager.getString(R.string.main_tab_followers), followersFragment)
            val followingFragment = createFriendsFragment("FollowedUsers")
            add(this@HomeRightFragment.resourcesManager.getString(R.string.main_tab_following), followingFragment)
        }

        // The apps shell becomes tab 0 and the friends container becomes tab 1 of this panel.
        add(resourcesManager.getString(R.string.main_title_apps), ShellFragment(bravebexContext))
        add(resourcesManager.getString(R.string.main_title_friends), friendsTabs)
        friendsTabs.setListener(object: TabbedFragment.OnTabsListener {
            override fun OnTabChanged(holder: TabbedFragment, index: Int) {
                val bundle = Bundle()
                bundle.putString("FragmentId", "Right_Friends")
                bundle.putString("Action", "TabSwitch")
                // The index follows the order of the add calls above. The "FollowedUsers" list is
                // therefore reported as "Following", and any index past 2 is reported as
                // "Unknown".
                val tabKind = when (index) {
                    0 -> "Buddies"
                    1 -> "Followers"
                    2 -> "Following"
                    else -> "Unknown"
                }
                bundle.putString("TabId", tabKind)
                eventBus.post(ActionTrackerEvent("VR_Main_ScreenAction", bundle))
            }
        })
    }
}
