/*
 * Creates OnboardingActivity objects for Toothpick. createInstance constructs one with the
 * no-argument constructor and passes it, with the unchanged scope, to
 * OnboardingActivity__MemberInjector, which sets its commonRepository and bravebexApiProvider
 * fields. All five annotation checks return false, and each call yields a fresh object.
 */
package com.bravebex.ui;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class OnboardingActivity__Factory implements Factory<OnboardingActivity> {

  private MemberInjector<OnboardingActivity> memberInjector = new OnboardingActivity__MemberInjector();

  @Override public OnboardingActivity createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    OnboardingActivity onboardingActivity = new OnboardingActivity();
    memberInjector.inject(onboardingActivity, targetScope);
    return onboardingActivity;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasProvidesSingletonAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesReleasableAnnotation() {
    return false;
  }

  @Override public boolean hasSingletonAnnotation() {
    return false;
  }

  @Override public boolean hasReleasableAnnotation() {
    return false;
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }

}
