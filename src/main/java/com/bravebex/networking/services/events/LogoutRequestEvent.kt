/*
 * Carries no data; its type alone signals a logout request.
 */
package com.bravebex.networking.services.events

class LogoutRequestEvent
