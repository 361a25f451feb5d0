/*
 * Empty presenter for hosts whose logic lives in a fragment.
 */
package com.bravebex.auth.linking

import com.bravebex.main.BaseMvpPresenter

class StubPresenter : BaseMvpPresenter<StubView>()
