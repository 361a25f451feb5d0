/*
 * Marker event with no fields, so its type alone is what subscribers match on.
 */
package `in`.bravebex.events

class SendUserContactsToServerEvent
