/*
 * An empty marker class whose instances carry no data beyond their type.
 */
package com.bravebex.events

class ReferrerUserIdReceivedEvent
