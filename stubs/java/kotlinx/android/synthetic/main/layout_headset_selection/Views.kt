// Stand-in for the kotlinx.android.synthetic compiler plugin: the views of layout layout_headset_selection,
// looked up by id on the view that shows it.
package kotlinx.android.synthetic.main.layout_headset_selection

import `in`.bravebex.shell.R

val android.view.View.cardboardImageView: android.widget.ImageView? get() = findViewById(R.id.cardboardImageView)
val android.view.View.daydreamImageView: android.widget.ImageView? get() = findViewById(R.id.daydreamImageView)
val android.view.View.cardboardLineView: android.view.View? get() = findViewById(R.id.cardboardLineView)
val android.view.View.daydreamLineView: android.view.View? get() = findViewById(R.id.daydreamLineView)
