// Stand-in for the kotlinx.android.synthetic compiler plugin: the views of layout layout_country_item,
// looked up by id on the view that shows it.
package kotlinx.android.synthetic.main.layout_country_item.view

import `in`.bravebex.shell.R

/**
 * A missing id throws here; the plugin's property gives null.
 */
val android.view.View.containerView: android.view.View get() = findViewById<android.view.View>(R.id.containerView)!!
val android.view.View.countryImageView: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.countryImageView)!!
val android.view.View.titleView: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.titleView)!!
val android.view.View.checkImageView: android.view.View get() = findViewById<android.view.View>(R.id.checkImageView)!!
