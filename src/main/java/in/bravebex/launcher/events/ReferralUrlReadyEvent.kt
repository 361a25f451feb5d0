/*
 * Carries one referral URL string as an event payload.
 */
package `in`.bravebex.launcher.events

class ReferralUrlReadyEvent(val url: String)
