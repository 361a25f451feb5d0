// Stand-in for the kotlinx.android.synthetic compiler plugin: the views of layout layout_headset_animation,
// looked up by id on the view that shows it.
package kotlinx.android.synthetic.main.layout_headset_animation

import `in`.bravebex.shell.R

/**
 * A missing id throws here; the plugin's property gives null.
 */
val android.view.View.smartphoneImageView: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.smartphoneImageView)!!
