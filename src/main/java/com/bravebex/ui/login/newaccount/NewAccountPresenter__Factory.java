/*
 * Produces NewAccountPresenter objects for Toothpick: a presenter is built with the no-argument
 * constructor, NewAccountPresenter__MemberInjector then fills its fields from the target scope,
 * which is the scope passed in, and the ready object is returned.
 */
package com.bravebex.ui.login.newaccount;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class NewAccountPresenter__Factory implements Factory<NewAccountPresenter> {
  private MemberInjector<NewAccountPresenter> memberInjector = new NewAccountPresenter__MemberInjector();

  @Override public NewAccountPresenter createInstance(Scope scope) {
    scope = getTargetScope(scope);
    NewAccountPresenter newAccountPresenter = new NewAccountPresenter();
    // The presenter's injected fields are set only by this call, never by the constructor.
    memberInjector.inject(newAccountPresenter, scope);
    return newAccountPresenter;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasReleasableAnnotation() {
    return false;
  }

  /**
   * All five flags return false, so the factory declares no singleton, scope or releasable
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
