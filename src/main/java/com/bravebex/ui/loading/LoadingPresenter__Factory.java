/*
 * Builds LoadingPresenter objects for Toothpick: createInstance runs the no-argument constructor,
 * then LoadingPresenter__MemberInjector fills the new object's fields from the given scope, and
 * only then returns it.
 */
package com.bravebex.ui.loading;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class LoadingPresenter__Factory implements Factory<LoadingPresenter> {
  private MemberInjector<LoadingPresenter> memberInjector = new LoadingPresenter__MemberInjector();

  @Override public LoadingPresenter createInstance(Scope scope) {
    scope = getTargetScope(scope);
    LoadingPresenter loadingPresenterType = new LoadingPresenter();
    // Injection has to come after construction because the injector writes into an instance that
    // already exists.
    memberInjector.inject(loadingPresenterType, scope);
    return loadingPresenterType;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  /**
   * This flag and the four after it all return false, so the factory declares no scope, singleton
   * or releasable annotation.
   */
  @Override public boolean hasReleasableAnnotation() {
    return false;
  }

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
