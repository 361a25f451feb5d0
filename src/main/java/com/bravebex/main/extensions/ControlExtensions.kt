/*
 * Places a control on a circle of the given radius and turns it to face along that angle.
 */
package com.bravebex.main.extensions

import com.bravebex.basevr.controls.Control
import kotlin.math.cos
import kotlin.math.sin

fun Control.rotateControl(degree: Float, radius: Double) {
    val rotationAngle = Math.PI * degree / 180
    x = (radius * sin(rotationAngle)).toFloat()
    // Subtracting the radius keeps 0 degrees at z = 0; for example, 90 degrees with radius 2 gives
    // x = 2 and z = -2.
    z = (radius * cos(rotationAngle) - radius).toFloat()
    setPostRotateY(rotationAngle)
}
