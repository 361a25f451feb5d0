/*
 * Supplies EnterCodePresenter objects to Toothpick: createInstance passes the scope through
 * getTargetScope, builds the presenter with its no-argument constructor, then lets
 * EnterCodePresenter__MemberInjector set its fields from that scope before handing it back.
 */
package com.bravebex.ui.login.code;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class EnterCodePresenter__Factory implements Factory<EnterCodePresenter> {
  private MemberInjector<EnterCodePresenter> memberInjector = new EnterCodePresenter__MemberInjector();

  @Override public EnterCodePresenter createInstance(Scope scope) {
    scope = getTargetScope(scope);
    EnterCodePresenter enterCodePresenter = new EnterCodePresenter();
    memberInjector.inject(enterCodePresenter, scope);
    return enterCodePresenter;
  }

  /**
   * Returns the scope unchanged, so injection uses the caller's scope.
   */
  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasReleasableAnnotation() {
    return false;
  }

  /**
   * Every annotation flag here is false, so no singleton, scope or releasable marking is declared.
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
