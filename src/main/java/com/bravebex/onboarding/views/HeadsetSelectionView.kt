/*
 * View contract through which a headset type is pushed, optionally forced.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView

interface HeadsetSelectionView : BaseMvpView {
    fun setHeadsetType(force: Boolean, headsetType: Int)
}
