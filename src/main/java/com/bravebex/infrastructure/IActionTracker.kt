/*
 * Analytics hooks whose default bodies do nothing, so implementers override only what they need.
 */
package com.bravebex.infrastructure

import android.os.Bundle

interface IActionTracker {

    fun logClassCreation(className: String) {

    }

    fun logAction(event: String, bundle: Bundle = Bundle()) {

    }

}
