// Stand-in for the kotlinx.android.synthetic compiler plugin: the views of layout fragment_phone_code,
// looked up by id on the fragment that shows it.
package kotlinx.android.synthetic.main.fragment_phone_code

import `in`.bravebex.shell.R

/**
 * Throws before the view exists or for a missing id, where the plugin returns null; lookups aren't
 * cached.
 */
val androidx.fragment.app.Fragment.errorTextView: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.errorTextView)!!
val androidx.fragment.app.Fragment.friendsCheckBox: android.widget.CheckBox get() = requireView().findViewById<android.widget.CheckBox>(R.id.friendsCheckBox)!!
val androidx.fragment.app.Fragment.progressView: android.view.View get() = requireView().findViewById<android.view.View>(R.id.progressView)!!
val androidx.fragment.app.Fragment.titleView: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.titleView)!!
val androidx.fragment.app.Fragment.verifyButton: android.view.View get() = requireView().findViewById<android.view.View>(R.id.verifyButton)!!
val androidx.fragment.app.Fragment.verifyingTextView: android.view.View get() = requireView().findViewById<android.view.View>(R.id.verifyingTextView)!!
val androidx.fragment.app.Fragment.codeEditTextView: android.widget.EditText get() = requireView().findViewById<android.widget.EditText>(R.id.codeEditTextView)!!
