/*
 * Abstracts anything that can supply an Android Surface through a single method.
 */
package com.bravebex.browser.display

import android.view.Surface

interface ISurface {
    fun surface(): Surface
}
