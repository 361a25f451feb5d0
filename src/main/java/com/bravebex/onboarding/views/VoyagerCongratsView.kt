/*
 * Voyager congratulations screen contract, adding only a move to the next fragment.
 */
package com.bravebex.onboarding.views

interface VoyagerCongratsView : VoyagerView {
    fun onNextFragment()
}
