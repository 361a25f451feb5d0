/*
 * Event object carrying an integer enterType, with named constant values defined in its companion
 * object.
 */
package com.bravebex.basevr.events

class ExitFromVrEvent(
    val enterType: Int
) {
    companion object {
        const val VR_TYPE = 10001
        const val FLAT_TYPE = 10002
        const val APPLICATION_TYPE = 1004
        const val PERMISSIONS_TYPE = 1003
        const val LINKING_TYPE = 1005
    }
}
