// Stand-in for the kotlinx.android.synthetic compiler plugin: the views of layout fragment_tutorial_bravebex_controller,
// looked up by id on the fragment that shows it.
package kotlinx.android.synthetic.main.fragment_tutorial_bravebex_controller

import `in`.bravebex.shell.R

/**
 * No view or a missing id throws here; the plugin gives null.
 */
val androidx.fragment.app.Fragment.closeButtonView: android.view.View get() = requireView().findViewById<android.view.View>(R.id.closeButtonView)!!
val androidx.fragment.app.Fragment.skipView: android.view.View get() = requireView().findViewById<android.view.View>(R.id.skipView)!!
val androidx.fragment.app.Fragment.tellMeHowButtonView: android.view.View get() = requireView().findViewById<android.view.View>(R.id.tellMeHowButtonView)!!
