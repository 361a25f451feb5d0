/*
 * Builds PermissionPresenter objects for Toothpick: the presenter is created with its no-argument
 * constructor, PermissionPresenter__MemberInjector then fills its fields from the scope passed in,
 * and the injected object is returned.
 */
package com.bravebex.ui.permission;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class PermissionPresenter__Factory implements Factory<PermissionPresenter> {
  private MemberInjector<PermissionPresenter> memberInjector = new PermissionPresenter__MemberInjector();

  @Override public PermissionPresenter createInstance(Scope scope) {
    scope = getTargetScope(scope);
    PermissionPresenter permissionPresenter = new PermissionPresenter();
    // The constructor alone leaves commonRepository unset; this injection step assigns it.
    memberInjector.inject(permissionPresenter, scope);
    return permissionPresenter;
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
