/*
 * Supplies RatereportPresenter objects to Toothpick: a presenter is built with the no-argument
 * constructor, then RatereportPresenter__MemberInjector fills its fields from the scope passed in,
 * and the injected object is returned.
 */
package com.bravebex.ui.ratereport;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class RatereportPresenter__Factory implements Factory<RatereportPresenter> {
  private MemberInjector<RatereportPresenter> memberInjector = new RatereportPresenter__MemberInjector();

  @Override public RatereportPresenter createInstance(Scope scope) {
    scope = getTargetScope(scope);
    RatereportPresenter ratereportPresenter = new RatereportPresenter();
    // Injection must follow construction because the injector writes into an instance that already
    // exists.
    memberInjector.inject(ratereportPresenter, scope);
    return ratereportPresenter;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasReleasableAnnotation() {
    return false;
  }

  /**
   * All five annotation flags are false, so the factory declares no singleton, scope or releasable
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
