/*
 * Base type for onboarding fragments, tying their view and presenter types to the Voyager
 * contracts.
 */
package com.bravebex.onboarding.fragments

import com.bravebex.main.BaseMvpFragment
import com.bravebex.onboarding.presenters.VoyagerPresenter
import com.bravebex.onboarding.views.VoyagerView

abstract class VoyagerFragment<T: VoyagerView, K: VoyagerPresenter<T>> : BaseMvpFragment<T, K>()
