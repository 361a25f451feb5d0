package com.bravebex.onboarding.presenters

import com.bravebex.main.BaseMvpPresenter
import com.bravebex.main.BaseMvpView

/**
 * An onboarding page only shows its title and image; it has nothing to present.
 */
class OnboardingPagePresenter : BaseMvpPresenter<BaseMvpView>()
