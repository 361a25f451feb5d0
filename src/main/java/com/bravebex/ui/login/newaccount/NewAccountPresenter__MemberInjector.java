/*
 * Sets NewAccountPresenter's commonRepository and then its firebaseRepository from instances the
 * given Toothpick scope resolves for ICommonRepository and IFirebaseRepository; the direct
 * assignment means both fields must be non-private.
 */
package com.bravebex.ui.login.newaccount;

import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class NewAccountPresenter__MemberInjector implements MemberInjector<NewAccountPresenter> {
  @Override public void inject(NewAccountPresenter target, Scope scope) {
    target.commonRepository = scope.getInstance(com.bravebex.data.repository.ICommonRepository.class);
    target.firebaseRepository = scope.getInstance(com.bravebex.data.repository.IFirebaseRepository.class);
  }
}
