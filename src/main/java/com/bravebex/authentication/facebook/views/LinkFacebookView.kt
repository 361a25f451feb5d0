/*
 * Extends the Facebook screen with a coded finish and one error call per kind: general, already
 * linked, and used by another.
 */
package com.bravebex.authentication.facebook.views

/**
 * Result codes given to finishActivityWithResultCode: 0 linked, 1 error, -1 cancelled.
 */
interface LinkFacebookView : FacebookBaseView {
    fun finishActivityWithResultCode(resultCode: Int)

    fun showErrorGeneral()

    fun showErrorAlreadyLinked()

    fun showErrorUsedByAnother()
}
