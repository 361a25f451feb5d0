/*
 * Declares an event type with no fields or methods of its own.
 */
package com.bravebex.networking.events;

public class SocialAuthRequestEvent {
}
