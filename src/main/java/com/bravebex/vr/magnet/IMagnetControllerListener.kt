/*
 * Defines a listener contract whose single method, onClick, takes no arguments and returns
 * nothing.
 */
package com.bravebex.vr.magnet

interface IMagnetControllerListener {
    fun onClick()
}
