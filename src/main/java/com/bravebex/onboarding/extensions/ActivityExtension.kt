package com.bravebex.onboarding.extensions

import android.app.Activity

import com.bravebex.basevr.framework.Utilities

// Viewer type 1 is the Daydream viewer
fun Activity.isDaydreamActivity() = Utilities.getViewerType(this) == 1
