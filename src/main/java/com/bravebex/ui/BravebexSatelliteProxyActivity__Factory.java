/*
 * Builds BravebexSatelliteProxyActivity objects for Toothpick. createInstance calls the
 * no-argument constructor, then hands the object and the scope to the member injector, which fills
 * its fields. getTargetScope returns the scope unchanged. All five annotation queries return
 * false, so the activity is not marked singleton, releasable or scoped, and each call yields a
 * fresh object.
 */
package com.bravebex.ui;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class BravebexSatelliteProxyActivity__Factory implements Factory<BravebexSatelliteProxyActivity> {

  private MemberInjector<BravebexSatelliteProxyActivity> memberInjector = new BravebexSatelliteProxyActivity__MemberInjector();

  @Override public BravebexSatelliteProxyActivity createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    BravebexSatelliteProxyActivity bravebexSatelliteProxyActivity = new BravebexSatelliteProxyActivity();
    memberInjector.inject(bravebexSatelliteProxyActivity, targetScope);
    return bravebexSatelliteProxyActivity;
  }

  @Override public Scope getTargetScope(Scope scope) {
    return scope;
  }

  @Override public boolean hasProvidesSingletonAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesReleasableAnnotation() {
    return false;
  }

  @Override public boolean hasSingletonAnnotation() {
    return false;
  }

  @Override public boolean hasReleasableAnnotation() {
    return false;
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }

}
