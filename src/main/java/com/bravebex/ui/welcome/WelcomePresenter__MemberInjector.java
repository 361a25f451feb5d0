/*
 * Sets a WelcomePresenter's commonRepository field to the ICommonRepository instance that the
 * given Toothpick scope supplies.
 */
package com.bravebex.ui.welcome;

import com.bravebex.data.repository.ICommonRepository;

import toothpick.MemberInjector;
import toothpick.Scope;

@SuppressWarnings("ALL")
public final class WelcomePresenter__MemberInjector implements MemberInjector<WelcomePresenter> {
  @Override public void inject(WelcomePresenter target, Scope scope) {
    target.commonRepository = scope.getInstance(ICommonRepository.class);
  }
}
