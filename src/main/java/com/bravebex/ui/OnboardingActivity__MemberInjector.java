package com.bravebex.ui;

import com.bravebex.data.remote.IBravebexProvider;
import com.bravebex.data.repository.ICommonRepository;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class OnboardingActivity__MemberInjector implements MemberInjector<OnboardingActivity> {

  /**
   * commonRepository and bravebexApiProvider are null until this runs; their values come from the
   * scope's bindings.
   */
  @Override public void inject(OnboardingActivity target, Scope scope) {
    target.commonRepository = scope.getInstance(ICommonRepository.class);
    target.bravebexApiProvider = scope.getInstance(IBravebexProvider.class);
  }

}
