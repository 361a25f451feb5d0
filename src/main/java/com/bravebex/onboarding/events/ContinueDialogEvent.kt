/*
 * Holds one read-only Boolean, confirm, as an event's only payload.
 */
package com.bravebex.onboarding.events

class ContinueDialogEvent(val confirm: Boolean)
