/*
 * Pairs an event name string with an Android Bundle of data.
 */
package com.bravebex.infrastructure.events

import android.os.Bundle

data class ActionTrackerEvent(
    val event: String,
    val data: Bundle
)
