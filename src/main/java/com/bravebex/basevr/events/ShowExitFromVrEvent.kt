/*
 * Event object carrying only an integer enterType, fixed at construction and read-only.
 */
package com.bravebex.basevr.events

class ShowExitFromVrEvent(
    val enterType: Int
)
