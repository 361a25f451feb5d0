/*
 * Fills SigninPresenter's two repository fields from the given Toothpick scope, commonRepository
 * first and then facebookRepository, by direct assignment, so neither field may be private.
 */
package com.bravebex.ui.login;

import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class SigninPresenter__MemberInjector implements MemberInjector<SigninPresenter> {
  @Override public void inject(SigninPresenter target, Scope scope) {
    target.commonRepository = scope.getInstance(com.bravebex.data.repository.ICommonRepository.class);
    target.facebookRepository = scope.getInstance(com.bravebex.data.repository.IFacebookRepository.class);
  }
}
