/*
 * Writes the ICommonRepository resolved from the given Toothpick scope directly into
 * RatereportPresenter's commonRepository field, which therefore cannot be private.
 */
package com.bravebex.ui.ratereport;

import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class RatereportPresenter__MemberInjector implements MemberInjector<RatereportPresenter> {
  @Override public void inject(RatereportPresenter target, Scope scope) {
    target.commonRepository = scope.getInstance(com.bravebex.data.repository.ICommonRepository.class);
  }
}
