package com.bravebex.ui;

import com.bravebex.data.repository.ICommonRepository;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class OnboardingActivity__MemberInjector implements MemberInjector<OnboardingActivity> {

  /**
   * commonRepository is null until this runs; its value comes from the scope's ICommonRepository
   * binding.
   */
  @Override public void inject(OnboardingActivity target, Scope scope) {
    target.commonRepository = scope.getInstance(ICommonRepository.class);
  }

}
