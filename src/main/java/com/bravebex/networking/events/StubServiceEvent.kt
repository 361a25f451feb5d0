/*
 * Declares an empty event class that has no fields or behavior.
 */
package com.bravebex.networking.events

class StubServiceEvent
