/*
 * Hosts the Unity player as an AppCompat activity whose whole content is one empty FrameLayout,
 * created fresh in onCreate and inherited by subclasses.
 */
package com.bravebex.vr

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * The activity the exported Unity player runs in. The Unity engine and its player view are not
 * part of this tree, so the activity shows an empty frame where the player's view would be.
 */
open class UnityPlayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
    }
}
