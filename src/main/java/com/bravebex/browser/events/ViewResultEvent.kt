/*
 * Pairs a nullable View with a required string tag.
 */
package com.bravebex.browser.events

import android.view.View

class ViewResultEvent(
    val view: View?,
    val tag: String
)
