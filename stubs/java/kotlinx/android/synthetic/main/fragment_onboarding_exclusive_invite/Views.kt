// Stand-in for the kotlinx.android.synthetic compiler plugin: the views of layout fragment_onboarding_exclusive_invite,
// looked up by id on the fragment that shows it.
package kotlinx.android.synthetic.main.fragment_onboarding_exclusive_invite

import `in`.bravebex.shell.R

/**
 * Getters throw before the view exists or for a missing id, where the plugin returns null, and
 * they don't cache lookups as it does.
 */
val androidx.fragment.app.Fragment.contentContainer: android.view.View get() = requireView().findViewById<android.view.View>(R.id.contentContainer)!!
val androidx.fragment.app.Fragment.infoTextView: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.infoTextView)!!
val androidx.fragment.app.Fragment.nextButtonView: android.view.View get() = requireView().findViewById<android.view.View>(R.id.nextButtonView)!!
val androidx.fragment.app.Fragment.progressBar: android.view.View get() = requireView().findViewById<android.view.View>(R.id.progressBar)!!
val androidx.fragment.app.Fragment.shareLinkButton: android.view.View get() = requireView().findViewById<android.view.View>(R.id.shareLinkButton)!!
val androidx.fragment.app.Fragment.skipButtonView: android.view.View get() = requireView().findViewById<android.view.View>(R.id.skipButtonView)!!
val androidx.fragment.app.Fragment.titleTextView: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.titleTextView)!!
