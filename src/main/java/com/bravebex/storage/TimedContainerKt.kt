/*
 * Age checks against the stored stamp; integer division truncates, so 119 seconds counts as one
 * minute and laterThanMinutes(2) is false.
 */
package com.bravebex.storage

fun <T> TimedContainer<out T>.laterThanHours(hours: Int) =
    (System.currentTimeMillis() - timeStamp) / (3600 * 1000) >= hours

fun <T> TimedContainer<out T>.laterThanMinutes(minutes: Int) = (System.currentTimeMillis() - timeStamp) / (60 * 1000) >= minutes

fun <T> TimedContainer<out T>.laterThanSeconds(seconds: Int) = (System.currentTimeMillis() - timeStamp) / 1000 >= seconds
