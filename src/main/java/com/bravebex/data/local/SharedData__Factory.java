/*
 * Builds SharedData from the Context bound in the scope it is asked from. Every flag returns
 * false, matching a class with no scope, singleton or releasable annotation.
 */
package com.bravebex.data.local;

import android.content.Context;
import toothpick.Factory;
import toothpick.Scope;

/** Toothpick's factory for the @InjectConstructor class (toothpick-runtime finds it by name). */
@SuppressWarnings("ALL")
public final class SharedData__Factory implements Factory<SharedData> {
  @Override public SharedData createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    return new SharedData(targetScope.getInstance(Context.class));
  }

  /**
   * The target scope is the requesting scope itself, because the class names no scope of its own.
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
