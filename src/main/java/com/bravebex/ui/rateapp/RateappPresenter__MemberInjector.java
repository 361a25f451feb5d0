/*
 * Assigns the ICommonRepository that the given Toothpick scope resolves straight into
 * RateappPresenter's commonRepository field, so that field cannot be private.
 */
package com.bravebex.ui.rateapp;

import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class RateappPresenter__MemberInjector implements MemberInjector<RateappPresenter> {
  @Override public void inject(RateappPresenter target, Scope scope) {
    target.commonRepository = scope.getInstance(com.bravebex.data.repository.ICommonRepository.class);
  }
}
