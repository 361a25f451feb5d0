/*
 * Makes EnterPhonePresenter objects for Toothpick: createInstance constructs one with the
 * no-argument constructor, then EnterPhonePresenter__MemberInjector injects its fields from the
 * same scope, and the injected presenter is returned.
 */
package com.bravebex.ui.login.phone;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class EnterPhonePresenter__Factory implements Factory<EnterPhonePresenter> {
  private MemberInjector<EnterPhonePresenter> memberInjector = new EnterPhonePresenter__MemberInjector();

  @Override public EnterPhonePresenter createInstance(Scope scope) {
    scope = getTargetScope(scope);
    EnterPhonePresenter enterPhonePresenter = new EnterPhonePresenter();
    memberInjector.inject(enterPhonePresenter, scope);
    return enterPhonePresenter;
  }

  /**
   * The target scope is simply the scope given, so the dependencies come from the caller's scope.
   */
  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasReleasableAnnotation() {
    return false;
  }

  /**
   * As with the other flags, false here means no singleton, scope or releasable annotation is
   * declared.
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
