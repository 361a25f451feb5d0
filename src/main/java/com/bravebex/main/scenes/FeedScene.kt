/*
 * Builds a feed scene from a rectangle in the selected-tab color with a FeedFragment placed at the
 * same position and size.
 */
package com.bravebex.main.scenes

import androidx.core.content.ContextCompat

import com.bravebex.basevr.framework.ControlsBuilder
import com.bravebex.basevr.framework.BravebexContext
import com.bravebex.main.R
import com.bravebex.main.fragments.FeedFragment

class FeedScene(bravebexContext: BravebexContext) : BaseResourcesScene(bravebexContext) {

    override fun onCreate() {
        super.onCreate()
        // Sets rangeY to pi / 2, about 1.57.
        rangeY = Math.PI.toFloat() / 2f

        // Added first, then the fragment gets identical position and 28 by 22 size arguments.
        addControl(ControlsBuilder.createRectangle(0f, 0f, 0f, 0.5f, 0.5f, 28f, 22f,
                ContextCompat.getColor(resourcesManager.context, R.color.tab_background_selected), false))
        val feedFragment = FeedFragment(bravebexContext)
        ControlsBuilder.setBaseProperties(feedFragment, 0f, 0f, 0f, 0.5f, 0.5f, 28f, 22f)
        addControl(feedFragment)
    }
}
