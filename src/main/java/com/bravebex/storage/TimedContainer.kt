/*
 * Pairs a value with its creation time in epoch milliseconds.
 */
package com.bravebex.storage

data class TimedContainer<T>(val value: T, val timeStamp: Long = System.currentTimeMillis())
