// Stand-in for the kotlinx.android.synthetic compiler plugin: the views of layout activity_facebook_base,
// looked up by id on the activity that shows it.
package kotlinx.android.synthetic.main.activity_facebook_base

import `in`.bravebex.shell.R

/**
 * A missing id throws NullPointerException here; the plugin's property gives null.
 */
val android.app.Activity.progressBar: android.widget.ProgressBar get() = findViewById<android.widget.ProgressBar>(R.id.progressBar)!!
