/*
 * Builds RotatePresenter instances for Toothpick: createInstance resolves the target scope,
 * constructs the presenter with its no-argument constructor and passes it to the member injector,
 * which fills its injected fields from that scope before the presenter is returned.
 */
package com.bravebex.ui.rotate;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class RotatePresenter__Factory implements Factory<RotatePresenter> {
  /**
   * One injector is created with the factory and reused for every presenter it builds.
   */
  private MemberInjector<RotatePresenter> memberInjector = new RotatePresenter__MemberInjector();

  @Override public RotatePresenter createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    RotatePresenter rotatePresenter = new RotatePresenter();
    memberInjector.inject(rotatePresenter, targetScope);
    return rotatePresenter;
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
