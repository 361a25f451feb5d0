/*
 * Empty view contract paired with StubPresenter for hosts with no behaviour.
 */
package com.bravebex.auth.linking

import com.bravebex.main.BaseMvpView

interface StubView : BaseMvpView
