/*
 * A video scene that, once flagged as the first scene, swaps its first action for a home button
 * and shows LogoScene after being dismissed.
 */
package com.bravebex.main.scenes

import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.R
import com.bravebex.video.scenes.VideoScene

class ExternalVideoScene(bravebexContext: BravebexContext) : VideoScene(bravebexContext) {
    private var isFirstScene: Boolean = false

    /**
     * The flag is never cleared, so the home behaviour lasts for this instance's lifetime.
     */
    fun setIsTheFirstScene() {
        isFirstScene = true
    }

    override fun dismiss() {
        super.dismiss()
        if (isFirstScene) {
            sceneManager.show(LogoScene(bravebexContext))
        }
    }

    override fun getActions(): ArrayList<ActionsScene.ActionItem> {
        val actions = super.getActions()
        if (isFirstScene) {
            // Replaces index 0 of the parent's list, so that list must hold at least one action.
            actions[0] = ActionsScene.ActionItem(0, R.drawable.home_normal, R.drawable.home_pressed, getString(
                    R.string.common_actionbar_home))
        }
        return actions
    }
}
