/*
 * Produces HeadsetPresenter objects for Toothpick. createInstance builds one with the no-argument
 * constructor, then the member injector fills its fields from the scope passed in, which
 * getTargetScope returns unchanged. Every annotation query returns false, so nothing marks the
 * presenter as singleton, releasable or scoped.
 */
package com.bravebex.ui.headset;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class HeadsetPresenter__Factory implements Factory<HeadsetPresenter> {

  private MemberInjector<HeadsetPresenter> memberInjector = new HeadsetPresenter__MemberInjector();

  @Override public HeadsetPresenter createInstance(Scope scope) {
    Scope targetScope = getTargetScope(scope);
    HeadsetPresenter headsetPresenter = new HeadsetPresenter();
    memberInjector.inject(headsetPresenter, targetScope);
    return headsetPresenter;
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
