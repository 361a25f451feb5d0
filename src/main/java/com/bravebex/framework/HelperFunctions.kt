/*
 * Small helpers: run an action with logged exceptions, unchecked list casts, JSONArray conversion.
 */
package com.bravebex.framework

import com.bravebex.android_core.Logger

import org.json.JSONArray
import org.json.JSONException

fun suppressException(action: () -> Unit): Unit =
        try { action() } catch (e: Exception) { Logger.e(e) }

@Suppress("UNCHECKED_CAST")
fun <T> List<*>.cast(): List<T> = map { it as T }

/**
 * When length() is 0, the range 0..-1 is empty, giving an empty list.
 */
@Throws(JSONException::class)
fun JSONArray.toList(): List<Any> = (0..length() - 1).map { get(it) }.toList()
