/*
 * Wraps one read-only message String as a single-field event payload.
 */
package com.bravebex.onboarding.events

class RateCommentEvent(val message: String)
