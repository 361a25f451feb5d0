/*
 * Builds CommonRepository from four bindings taken from the requesting scope: Context,
 * ISharedData, IBravebexAuthProvider and IBravebexProvider. No flag is set, so the class carries
 * no scope, singleton or releasable annotation.
 */
package com.bravebex.data.repository;

import android.content.Context;
import com.bravebex.authorization.common.provider.IBravebexAuthProvider;
import com.bravebex.data.local.ISharedData;
import com.bravebex.data.remote.IBravebexProvider;
import toothpick.Factory;
import toothpick.Scope;

/** Toothpick's factory for the @InjectConstructor class (toothpick-runtime finds it by name). */
@SuppressWarnings("ALL")
public final class CommonRepository__Factory implements Factory<CommonRepository> {
  @Override public CommonRepository createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    // The bindings are resolved left to right and passed in the constructor's parameter order,
    // which must stay in step with CommonRepository.
    return new CommonRepository(targetScope.getInstance(Context.class), targetScope.getInstance(ISharedData.class), targetScope.getInstance(IBravebexAuthProvider.class), targetScope.getInstance(IBravebexProvider.class));
  }

  /**
   * Uses the requesting scope unchanged, because no scope annotation names another.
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
