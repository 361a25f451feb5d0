// Stand-in for the kotlinx.android.synthetic compiler plugin: the views of layout fragment_onboarding_popup_exclusive,
// looked up by id on the fragment that shows it.
package kotlinx.android.synthetic.main.fragment_onboarding_popup_exclusive

import `in`.bravebex.shell.R

/**
 * Throws before the view exists or for a missing id, where the plugin returns null; lookups aren't
 * cached.
 */
val androidx.fragment.app.Fragment.contentContainer: android.view.View get() = requireView().findViewById<android.view.View>(R.id.contentContainer)!!
val androidx.fragment.app.Fragment.infoTextView: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.infoTextView)!!
val androidx.fragment.app.Fragment.inviteLaterView: android.view.View get() = requireView().findViewById<android.view.View>(R.id.inviteLaterView)!!
val androidx.fragment.app.Fragment.progressBar: android.view.View get() = requireView().findViewById<android.view.View>(R.id.progressBar)!!
val androidx.fragment.app.Fragment.shareLinkButton: android.view.View get() = requireView().findViewById<android.view.View>(R.id.shareLinkButton)!!
val androidx.fragment.app.Fragment.subTitleTextView: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.subTitleTextView)!!
