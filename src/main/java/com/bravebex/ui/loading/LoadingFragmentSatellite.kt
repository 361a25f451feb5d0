/*
 * Reuses LoadingFragment unchanged, supplying only a LoadingPresenterSatellite as its presenter.
 */
package com.bravebex.ui.loading

open class LoadingFragmentSatellite : LoadingFragment() {

	override val presenter = LoadingPresenterSatellite()
}
