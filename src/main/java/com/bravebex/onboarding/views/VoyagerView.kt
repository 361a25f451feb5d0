/*
 * Shared marker base for the Voyager screen contracts; it adds no methods.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView

interface VoyagerView : BaseMvpView
