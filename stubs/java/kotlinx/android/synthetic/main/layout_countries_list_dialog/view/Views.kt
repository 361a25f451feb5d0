// Stand-in for the kotlinx.android.synthetic compiler plugin: the views of layout layout_countries_list_dialog,
// looked up by id on the view that shows it.
package kotlinx.android.synthetic.main.layout_countries_list_dialog.view

import `in`.bravebex.shell.R

/**
 * A missing id throws here; the plugin's property gives null.
 */
val android.view.View.recyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)!!
