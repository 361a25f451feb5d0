/*
 * Builds WelcomePresenter instances for Toothpick: createInstance resolves the target scope,
 * constructs the presenter with its no-argument constructor and passes it to the member injector,
 * which fills its injected fields from that scope before the presenter is returned.
 */
package com.bravebex.ui.welcome;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class WelcomePresenter__Factory implements Factory<WelcomePresenter> {
  /**
   * One injector is created with the factory and reused for every presenter it builds.
   */
  private MemberInjector<WelcomePresenter> memberInjector = new WelcomePresenter__MemberInjector();

  @Override public WelcomePresenter createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    WelcomePresenter welcomePresenter = new WelcomePresenter();
    memberInjector.inject(welcomePresenter, targetScope);
    return welcomePresenter;
  }

  /**
   * Returns the requesting scope unchanged, so dependencies resolve from whichever scope asked.
   */
  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasReleasableAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesSingletonAnnotation() {
    return false;
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesReleasableAnnotation() {
    return false;
  }

  @Override public boolean hasSingletonAnnotation() {
    return false;
  }
}
