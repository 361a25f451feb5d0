/*
 * Creates SigninPresenter objects for Toothpick: the no-argument constructor runs first, then
 * SigninPresenter__MemberInjector fills the new object's fields from the scope, and the injected
 * object is returned.
 */
package com.bravebex.ui.login;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class SigninPresenter__Factory implements Factory<SigninPresenter> {
  private MemberInjector<SigninPresenter> memberInjector = new SigninPresenter__MemberInjector();

  @Override public SigninPresenter createInstance(Scope scope) {
    scope = getTargetScope(scope);
    SigninPresenter singInPresenter = new SigninPresenter();
    memberInjector.inject(singInPresenter, scope);
    return singInPresenter;
  }

  /**
   * Keeps the incoming scope as the target, so dependencies are resolved in whichever scope asked
   * for the presenter.
   */
  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasReleasableAnnotation() {
    return false;
  }

  /**
   * All five annotation flags report false, so nothing marks the presenter as scoped, singleton or
   * releasable.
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
