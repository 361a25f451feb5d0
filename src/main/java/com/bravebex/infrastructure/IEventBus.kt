/*
 * Extensions that make registration idempotent and never throw: each checks isRegistered first and
 * turns any exception into false.
 */
package com.bravebex.infrastructure

import com.bravebex.infrastructure.events.IEventBus

fun IEventBus.registerSafe(obj: Any): Boolean =
        try {
            if (!isRegistered(obj)) {
                register(obj)
            }
            // True means the object ended in the wanted state, including when nothing needed
            // doing.
            true
        } catch (e: Exception) {
            false
        }


fun IEventBus.registerStickySafe(obj: Any): Boolean =
        try {
            if (!isRegistered(obj)) {
                registerSticky(obj)
            }
            true
        } catch (e: Exception) {
            false
        }

fun IEventBus.unregisterSafe(obj: Any): Boolean =
        try {
            if (isRegistered(obj)) {
                unregister(obj)
            }
            true
        } catch (e: Exception) {
            false
        }
