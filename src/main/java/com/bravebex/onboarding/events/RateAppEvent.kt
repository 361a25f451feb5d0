/*
 * Holds one read-only Int, rate, with no range check applied.
 */
package com.bravebex.onboarding.events

class RateAppEvent(val rate: Int)
