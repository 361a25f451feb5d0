/*
 * Sets a RotatePresenter's commonRepository field to the ICommonRepository instance that the given
 * Toothpick scope supplies.
 */
package com.bravebex.ui.rotate;

import com.bravebex.data.repository.ICommonRepository;

import toothpick.MemberInjector;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class RotatePresenter__MemberInjector implements MemberInjector<RotatePresenter> {
  @Override public void inject(RotatePresenter target, Scope scope) {
    target.commonRepository = scope.getInstance(ICommonRepository.class);
  }
}
