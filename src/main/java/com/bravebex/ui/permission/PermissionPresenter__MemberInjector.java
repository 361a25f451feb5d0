/*
 * Puts the ICommonRepository resolved from the given Toothpick scope directly into
 * PermissionPresenter's commonRepository field, so that field cannot be private.
 */
package com.bravebex.ui.permission;

import toothpick.MemberInjector;
import toothpick.Scope;

/* Generated class from Toothpick. Do not modify! */
public final class PermissionPresenter__MemberInjector implements MemberInjector<PermissionPresenter> {
  @Override public void inject(PermissionPresenter target, Scope scope) {
    target.commonRepository = scope.getInstance(com.bravebex.data.repository.ICommonRepository.class);
  }
}
