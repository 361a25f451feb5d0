/*
 * Voyager first-time screen contract for enabling the next button and advancing.
 */
package com.bravebex.onboarding.views

interface VoyagerFirstTimeView : VoyagerView {
    fun setNextButtonEnabled()
    fun onNextFragment()
}
