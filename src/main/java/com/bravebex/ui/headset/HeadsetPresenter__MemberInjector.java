/*
 * Sets the presenter's commonRepository from the scope's ICommonRepository binding; createInstance
 * calls this right after construction.
 */
package com.bravebex.ui.headset;

import com.bravebex.data.repository.ICommonRepository;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class HeadsetPresenter__MemberInjector implements MemberInjector<HeadsetPresenter> {

  @Override public void inject(HeadsetPresenter target, Scope scope) {
    target.commonRepository = scope.getInstance(ICommonRepository.class);
  }

}
