/*
 * Subclasses inherit a one-item action bar and a skybox refresh on every start.
 */
package com.bravebex.main.scenes

import com.bravebex.basevr.framework.ActionsScene
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.R

/**
 * Base of the deck content scenes (feed and resources): a back action that closes the scene, and
 * the current skybox while shown.
 */
abstract class BaseResourcesScene(bravebexContext: BravebexContext) : ActionsScene(bravebexContext) {
    override fun getActions(): ArrayList<ActionItem> = arrayListOf(
            ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)))

    /**
     * Every action id leads to onBack, since the only action listed has id 0.
     */
    override fun onActionClicked(actionId: Int) {
        super.onActionClicked(actionId)
        onBack()
    }

    override fun onStart() {
        super.onStart()
        sceneManager.setSkybox(resourcesManager.currentSkybox)
    }
}
