// Stand-in for the kotlinx.android.synthetic compiler plugin: the views of layout fragment_link_accounts,
// looked up by id on the fragment that shows it.
package kotlinx.android.synthetic.main.fragment_link_accounts

import `in`.bravebex.shell.R

/**
 * No view or a missing id throws here; the plugin gives null.
 */
val androidx.fragment.app.Fragment.labelTextView: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.labelTextView)!!
val androidx.fragment.app.Fragment.recyclerView: androidx.recyclerview.widget.RecyclerView get() = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)!!
val androidx.fragment.app.Fragment.progressBar: android.widget.ProgressBar get() = requireView().findViewById<android.widget.ProgressBar>(R.id.progressBar)!!
