/*
 * The login screen adds only a plain finish, with no result code.
 */
package com.bravebex.authentication.facebook.views

interface LoginFacebookView : FacebookBaseView {
    fun finishActivity()
}
