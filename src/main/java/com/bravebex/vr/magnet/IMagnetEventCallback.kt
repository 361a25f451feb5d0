/*
 * Defines a single-method callback contract whose call method takes no arguments and returns Unit.
 */
package com.bravebex.vr.magnet

interface IMagnetEventCallback {
    fun call()
}
