/*
 * Event with no data, so posting it is the whole message.
 */
package com.bravebex.basevr.events;

public class PermissionsRequestEvent {
}
