/*
 * Wraps EventBus register, sticky register and unregister so that a repeated register or an
 * unneeded unregister is skipped and any exception is logged instead of thrown.
 */
package com.bravebex.main.extensions

import com.bravebex.infrastructure.FdLog

import de.greenrobot.event.EventBus

fun EventBus.registerSafe(subscriber: Any): Boolean {
    try {
        if(!isRegistered(subscriber)) {
            register(subscriber)
        }

        // True also when the subscriber was already registered; false only after a caught
        // exception.
        return true
    } catch (e: Exception) {
        FdLog.e(EventBusExtension, e)
    }
    return false
}

fun EventBus.registerStickySafe(subscriber: Any): Boolean {
    try {
        if(!isRegistered(subscriber)) {
            registerSticky(subscriber)
        }

        return true
    } catch (e: Exception) {
        FdLog.e(EventBusExtension, e)
    }
    return false
}

fun EventBus.unregisterSafe(subscriber: Any): Boolean {
    try {
        if(isRegistered(subscriber)) {
            unregister(subscriber)
        }

        return true
    } catch (e: Exception) {
        FdLog.e(EventBusExtension, e)
    }
    return false
}

/**
 * Log tag shared by all three wrappers.
 */
private const val EventBusExtension = "EventBusExtension"
