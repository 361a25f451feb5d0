/*
 * Toothpick calls inject right after construction to set commonRepository from whatever the scope
 * binds to ICommonRepository.
 */
package com.bravebex.ui;

import com.bravebex.data.repository.ICommonRepository;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class BravebexSatelliteProxyActivity__MemberInjector implements MemberInjector<BravebexSatelliteProxyActivity> {

  @Override public void inject(BravebexSatelliteProxyActivity target, Scope scope) {
    target.commonRepository = scope.getInstance(ICommonRepository.class);
  }

}
