/*
 * Opens the Facebook and Firebase sign-in screens. The linking variants start from an activity or
 * a fragment and take a request code for the caller's result. The auth variants start only from an
 * activity.
 */
package com.bravebex.infrastructure

import android.app.Activity
import androidx.fragment.app.Fragment

interface IAuthTransitions {
    fun openFacebookLinking(activity: Activity, requestCode: Int, permissions: ArrayList<String>)

    // Without a list, the Facebook screen asks for the same permissions as its presenter's default.
    fun openFacebookLinking(fragment: Fragment, requestCode: Int,
                            permissions: ArrayList<String> = arrayListOf("public_profile", "user_friends", "email"))

    fun openFirebaseLinking(activity: Activity, requestCode: Int)

    fun openFirebaseLinking(fragment: Fragment, requestCode: Int)

    fun openFacebookAuth(activity: Activity)

    fun openFirebaseAuth(activity: Activity)
}
