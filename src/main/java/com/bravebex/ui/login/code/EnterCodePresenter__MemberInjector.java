/*
 * Resolves ICommonRepository and then IFirebaseRepository from the given Toothpick scope and
 * writes them into the presenter's commonRepository and firebaseRepository fields, which therefore
 * cannot be private.
 */
package com.bravebex.ui.login.code;

import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class EnterCodePresenter__MemberInjector implements MemberInjector<EnterCodePresenter> {
  @Override public void inject(EnterCodePresenter target, Scope scope) {
    target.commonRepository = scope.getInstance(com.bravebex.data.repository.ICommonRepository.class);
    target.firebaseRepository = scope.getInstance(com.bravebex.data.repository.IFirebaseRepository.class);
  }
}
