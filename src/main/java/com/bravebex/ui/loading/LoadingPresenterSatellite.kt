/*
 * Swaps navigation for a settable callback run after a successful unzip.
 */
package com.bravebex.ui.loading

class LoadingPresenterSatellite : LoadingPresenter() {
    public var onNextFragment: () -> Unit = { }

    override fun nextFragment() {
        onNextFragment()
    }
}
