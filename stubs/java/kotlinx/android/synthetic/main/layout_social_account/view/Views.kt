// Stand-in for the kotlinx.android.synthetic compiler plugin: the views of layout layout_social_account,
// looked up by id on the view that shows it.
package kotlinx.android.synthetic.main.layout_social_account.view

import `in`.bravebex.shell.R

/**
 * A missing id throws here; the plugin's property gives null.
 */
val android.view.View.textView: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.textView)!!
val android.view.View.imageView: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.imageView)!!
