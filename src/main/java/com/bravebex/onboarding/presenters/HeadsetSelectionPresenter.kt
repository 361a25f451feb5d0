/*
 * Tracks the selected headset type, stores each change in the headsetViewerType property and tells
 * the view. Image clicks pass false as the view's first argument, while setCurrentHeadsetType
 * passes true.
 */
package com.bravebex.onboarding.presenters

import com.bravebex.main.BaseMvpLayoutPresenter
import com.bravebex.onboarding.views.HeadsetSelectionView
import `in`.bravebex.launcher.setProperty

class HeadsetSelectionPresenter : BaseMvpLayoutPresenter<HeadsetSelectionView>() {
    /**
     * -1 matches no real type, so the first click or setCurrentHeadsetType call always applies.
     */
    private var selectedHeadsetType = -1
    private fun applyHeadsetType(headsetType: Int) {
        // Without a context the property write is skipped but the field still updates.
        context?.let {
            it.setProperty("headsetViewerType", headsetType)
        }
        selectedHeadsetType = headsetType
    }

    /**
     * Cardboard maps to 0 and Daydream to 1; repeating the current choice does nothing.
     */
    fun onCardboardImageClick() {
        if (selectedHeadsetType != 0) {
            applyHeadsetType(0)
            view?.setHeadsetType(false, selectedHeadsetType)
        }
    }

    fun onDaydreamImageClick() {
        if (selectedHeadsetType != 1) {
            applyHeadsetType(1)
            view?.setHeadsetType(false, selectedHeadsetType)
        }
    }

    fun setCurrentHeadsetType(headsetType: Int) {
        if (selectedHeadsetType != headsetType) {
            applyHeadsetType(headsetType)
            view?.setHeadsetType(true, headsetType)
        }
    }

    companion object
}
