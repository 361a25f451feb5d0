/*
 * Screen contract for showing the flat home or navigating back.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView

interface FlatAdviseView : BaseMvpView {
    fun showFlatHome()
    fun onBack()
}
