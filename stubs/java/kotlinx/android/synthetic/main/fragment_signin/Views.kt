// Stand-in for the kotlinx.android.synthetic compiler plugin: the views of layout fragment_signin,
// looked up by id on the fragment that shows it.
package kotlinx.android.synthetic.main.fragment_signin

import `in`.bravebex.shell.R

/**
 * Throws before the view exists or for a missing id, where the plugin returns null; lookups aren't
 * cached.
 */
val androidx.fragment.app.Fragment.iconImageView: android.widget.ImageView get() = requireView().findViewById<android.widget.ImageView>(R.id.iconImageView)!!
val androidx.fragment.app.Fragment.phoneNumberAuthButtonView: android.view.View get() = requireView().findViewById<android.view.View>(R.id.phoneNumberAuthButtonView)!!
val androidx.fragment.app.Fragment.policyButtonView: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.policyButtonView)!!
val androidx.fragment.app.Fragment.progressLayout: android.view.View get() = requireView().findViewById<android.view.View>(R.id.progressLayout)!!
val androidx.fragment.app.Fragment.signInButtonView: android.view.View get() = requireView().findViewById<android.view.View>(R.id.signInButtonView)!!
val androidx.fragment.app.Fragment.signinLayout: android.view.View get() = requireView().findViewById<android.view.View>(R.id.signinLayout)!!
val androidx.fragment.app.Fragment.startupSkipView: android.view.View get() = requireView().findViewById<android.view.View>(R.id.startupSkipView)!!
val androidx.fragment.app.Fragment.usageButtonView: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.usageButtonView)!!
