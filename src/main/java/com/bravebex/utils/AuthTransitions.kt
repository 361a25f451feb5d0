/*
 * Opens the Facebook and phone authentication activities, either as plain launches or for a
 * result. The linking methods come in Activity and Fragment overloads. The Fragment form calls
 * fragment.startActivityForResult, so the result returns to that fragment with the same
 * requestCode. Facebook linking passes the permissions list under the "permissions" extra key,
 * which the receiving activity reads by that name.
 */
package com.bravebex.utils

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

import com.bravebex.authentication.facebook.activities.LinkFacebookActivity
import com.bravebex.authentication.facebook.activities.LoginFacebookActivity
import com.bravebex.infrastructure.IAuthTransitions

import `in`.bravebex.activities.PhoneAuthActivity

import org.jetbrains.anko.startActivity

class AuthTransitions: IAuthTransitions {
    override fun openFacebookLinking(activity: Activity, requestCode: Int, permissions: ArrayList<String>) {
        val intent = Intent(activity, LinkFacebookActivity::class.java)
        intent.putStringArrayListExtra("permissions", permissions)

        activity.startActivityForResult(intent, requestCode)
    }

    override fun openFirebaseLinking(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, PhoneAuthActivity::class.java), requestCode)
    }

    override fun openFirebaseLinking(fragment: Fragment, requestCode: Int) {
        val activity = fragment.context
        val intent = Intent(activity, PhoneAuthActivity::class.java)

        fragment.startActivityForResult(intent, requestCode)
    }

    override fun openFacebookLinking(fragment: Fragment, requestCode: Int, permissions: ArrayList<String>) {
        val intent = Intent(fragment.context, LinkFacebookActivity::class.java)
        intent.putStringArrayListExtra("permissions", permissions)

        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * The two plain auth methods use startActivity with no request code, so no result is delivered
     * back to the caller.
     */
    override fun openFacebookAuth(activity: Activity) {
        activity.startActivity<LoginFacebookActivity>()
    }

    override fun openFirebaseAuth(activity: Activity) {
        activity.startActivity<PhoneAuthActivity>()
    }
}
