// Stand-in for the kotlinx.android.synthetic compiler plugin: the views of layout fragment_permissions,
// looked up by id on the fragment that shows it.
package kotlinx.android.synthetic.main.fragment_permissions

import `in`.bravebex.shell.R

/**
 * Throws before the view exists or for a missing id, where the plugin returns null; lookups aren't
 * cached.
 */
val androidx.fragment.app.Fragment.permissionsIntroMessage: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.permissionsIntroMessage)!!
val androidx.fragment.app.Fragment.policyButton: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.policyButton)!!
val androidx.fragment.app.Fragment.usageButton: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.usageButton)!!
val androidx.fragment.app.Fragment.requestButton: android.view.View get() = requireView().findViewById<android.view.View>(R.id.requestButton)!!
val androidx.fragment.app.Fragment.skipButton: android.view.View get() = requireView().findViewById<android.view.View>(R.id.skipButton)!!
val androidx.fragment.app.Fragment.recyclerView: androidx.recyclerview.widget.RecyclerView get() = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)!!
