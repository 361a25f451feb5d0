/*
 * List, JSON and exception helpers.
 */
package com.bravebex.infrastructure

import org.json.JSONArray

fun <T: Any> List<Any>.cast(): List<T> {
    return map { it as T }
}

fun safe(action: () -> Unit) {
    try {
        action()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


/**
 * Reads each element by index; for an empty array the range is 0..-1, giving an empty list.
 */
fun JSONArray.toList(): List<Any> =
        (0..this.length() - 1).map { this[it] }.toList()
