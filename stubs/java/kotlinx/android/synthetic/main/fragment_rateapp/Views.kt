// Stand-in for the kotlinx.android.synthetic compiler plugin: the views of layout fragment_rateapp,
// looked up by id on the fragment that shows it.
package kotlinx.android.synthetic.main.fragment_rateapp

import `in`.bravebex.shell.R

/**
 * No view or a missing id throws here; the plugin gives null.
 */
val androidx.fragment.app.Fragment.startupSkipView: android.view.View get() = requireView().findViewById<android.view.View>(R.id.startupSkipView)!!
