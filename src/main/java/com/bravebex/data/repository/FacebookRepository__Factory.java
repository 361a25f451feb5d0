/*
 * Builds FacebookRepository from the IFacebookAuthProvider bound in the requesting scope. The
 * flags all return false, since the class has no scope, singleton or releasable annotation.
 */
package com.bravebex.data.repository;

import com.bravebex.authorization.facebook.coroutines.provider.IFacebookAuthProvider;
import toothpick.Factory;
import toothpick.Scope;

/** Toothpick's factory for the @InjectConstructor class (toothpick-runtime finds it by name). */
@SuppressWarnings("ALL")
public final class FacebookRepository__Factory implements Factory<FacebookRepository> {
  @Override public FacebookRepository createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    return new FacebookRepository(targetScope.getInstance(IFacebookAuthProvider.class));
  }

  /**
   * Uses the requesting scope itself, because the class names no target scope.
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
