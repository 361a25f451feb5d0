/*
 * Marker view contract for the headset animation screen; it adds no methods.
 */
package com.bravebex.onboarding.views

import com.bravebex.main.BaseMvpView

interface HeadsetAnimationView : BaseMvpView
