/*
 * Writes the ICommonRepository and IFirebaseRepository instances resolved from the given Toothpick
 * scope, in that order, into EnterPhonePresenter's commonRepository and firebaseRepository fields,
 * which cannot be private.
 */
package com.bravebex.ui.login.phone;

import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class EnterPhonePresenter__MemberInjector implements MemberInjector<EnterPhonePresenter> {
  @Override public void inject(EnterPhonePresenter target, Scope scope) {
    target.commonRepository = scope.getInstance(com.bravebex.data.repository.ICommonRepository.class);
    target.firebaseRepository = scope.getInstance(com.bravebex.data.repository.IFirebaseRepository.class);
  }
}
