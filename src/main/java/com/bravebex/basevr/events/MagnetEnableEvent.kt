/*
 * Event object carrying a single boolean flag, isEnabled, fixed at construction.
 */
package com.bravebex.basevr.events

class MagnetEnableEvent(val isEnabled: Boolean)
