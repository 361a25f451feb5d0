/*
 * Confirmation scene for unfollowing a profile, built around an UnfollowFragment. setProfile must
 * be called before onCreate, since profile is lateinit and read there; the callback is optional.
 * The fragment reports its two buttons back: unfollow runs the callback and then dismisses the
 * scene, while cancel only dismisses it.
 */
package com.bravebex.main.scenes

import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.R
import com.bravebex.main.fragments.UnfollowFragment
import com.bravebex.networking.model.ProfileItem

class UnfollowScene(bravebexContext: BravebexContext): ActionsScene(bravebexContext),
    UnfollowFragment.UnfollowFragmentListener {

    private lateinit var unfollowFragment: UnfollowFragment

    private lateinit var profile: ProfileItem

    private var unfollowCallback: (() -> Unit)? = null

    override fun onCreate() {
        super.onCreate()
        // π/2, about 1.571.
        rangeY = (Math.PI / 2f).toFloat()

        unfollowFragment = UnfollowFragment(bravebexContext)
        // Fragment is 10 by 12 with a centered pivot.
        unfollowFragment.setSize(10.0f, 12.0f)
        unfollowFragment.setPivotX(0.5f)
        unfollowFragment.setPivotY(0.5f)

        // Reading profile here throws if setProfile has not been called yet.
        unfollowFragment.setProfile(profile)
        unfollowFragment.setUnfollowFragmentListener(this)

        addControl(unfollowFragment)
    }

    fun setProfile(profile: ProfileItem) {
        this.profile = profile
    }

    fun setUnfollowCallback(callback: () -> Unit) {
        this.unfollowCallback = callback
    }

    override fun getActions(): ArrayList<ActionItem> {
        val actions = ArrayList<ActionItem>()

        actions.add(ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)))

        return actions
    }

    override fun onActionClicked(actionId: Int) {
        super.onActionClicked(actionId)
        onBack()
    }

    /**
     * The callback runs before the scene is dismissed; with no callback set, the scene is only
     * dismissed.
     */
    override fun unfollowClick() {
        unfollowCallback?.invoke()

        dismiss()
    }

    override fun cancelClick() {
        dismiss()
    }

}
