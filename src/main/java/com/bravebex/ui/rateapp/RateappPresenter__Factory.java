/*
 * Creates RateappPresenter objects for Toothpick: createInstance runs the no-argument constructor,
 * then RateappPresenter__MemberInjector fills the new object's fields from the given scope before
 * it is returned.
 */
package com.bravebex.ui.rateapp;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class RateappPresenter__Factory implements Factory<RateappPresenter> {
  private MemberInjector<RateappPresenter> memberInjector = new RateappPresenter__MemberInjector();

  @Override public RateappPresenter createInstance(Scope scope) {
    scope = getTargetScope(scope);
    RateappPresenter rateappPresenter = new RateappPresenter();
    memberInjector.inject(rateappPresenter, scope);
    return rateappPresenter;
  }

  /**
   * Uses the caller's scope unchanged as the place where dependencies are resolved.
   */
  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasReleasableAnnotation() {
    return false;
  }

  /**
   * Every flag in this factory returns false, declaring no singleton, scope or releasable
   * annotation.
   */
  @Override public boolean hasSingletonAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesSingletonAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesReleasableAnnotation() {
    return false;
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }
}
