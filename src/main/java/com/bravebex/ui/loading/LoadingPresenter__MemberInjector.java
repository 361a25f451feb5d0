/*
 * Assigns the ICommonRepository that the given Toothpick scope resolves straight into the
 * presenter's commonRepository field, so that field cannot be private.
 */
package com.bravebex.ui.loading;

import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class LoadingPresenter__MemberInjector implements MemberInjector<LoadingPresenter> {
  @Override public void inject(LoadingPresenter target, Scope scope) {
    target.commonRepository = scope.getInstance(com.bravebex.data.repository.ICommonRepository.class);
  }
}
