package com.bravebex.eventsender.lib

/**
 * Main actions for system.
 *
 * @property key Intent filter action keys
 */
enum class EventMessage(
    val key: String
){

    /**
     * Intent broadcaster when app started
     */
    ACTION_START(".action.ACTION_START"),

    /**
     * Intent broadcaster when app stopped
     */
    ACTION_STOP(".action.ACTION_STOP")
}
