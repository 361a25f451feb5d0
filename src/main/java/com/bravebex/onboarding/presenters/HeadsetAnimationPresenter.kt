/*
 * Declares a layout presenter for HeadsetAnimationView that adds no behaviour.
 */
package com.bravebex.onboarding.presenters

import com.bravebex.main.BaseMvpLayoutPresenter
import com.bravebex.onboarding.views.HeadsetAnimationView

class HeadsetAnimationPresenter : BaseMvpLayoutPresenter<HeadsetAnimationView>()
