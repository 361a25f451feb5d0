/*
 * Formats times and counts as short display strings: clock-style durations, relative or dated
 * ages, abbreviated counts and an HTML profile line. The age functions measure against
 * System.currentTimeMillis() on each call, so their results change over time.
 * getProfileMessageWithEmotion builds on generateShortDate.
 */
package com.bravebex.networking.utils

import android.text.TextUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import android.text.format.DateUtils as AndroidDateUtils

class DateUtils {
    companion object {
        /**
         * Both formats use UTC, so a millisecond count formats as elapsed time with no zone
         * offset.
         */
        private val minutesDateFormat: SimpleDateFormat = SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
        private val hoursDateFormat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }

        /**
         * 2419200000 ms is 28 days, and yearMillis is twelve of those.
         */
        private var monthMillis = 2419200000L
        private var yearMillis = monthMillis * 12

        private var millionThreshold = 1000000
        private var thousandThreshold = 1000

        fun generateDurationTime(timestamp: Long): String {
            val date: Date = Date(timestamp)

            // For example, 125000 gives "02:05" and 3725000 gives "01:02:05", because hours appear
            // only above one hour.
            return if (timestamp > 3600000L) {
                hoursDateFormat.format(date)
            } else {
                minutesDateFormat.format(date)
            }
        }

        fun generateLongDate(timestamp: Long): String {
            var span: String
            val ts = System.currentTimeMillis() - timestamp

            // Ages of two days or more show a locale date. Younger ones show a relative span whose
            // resolution is the largest unit the age reaches, so 90 minutes uses hour resolution
            // and negative ages keep the one-second default.
            if (ts >= TimeUnit.DAYS.toMillis(2)) {
                span = SimpleDateFormat.getDateInstance().format(Date(timestamp))
            } else {

                var duration: Long = 1000

                if (ts >= 86400000L) {
                    duration = 86400000L
                } else if (ts >= 3600000L) {
                    duration = 3600000L
                } else if (ts >= 60000L) {
                    duration = 60000L
                }

                span = AndroidDateUtils.getRelativeTimeSpanString(
                    timestamp,
                    System.currentTimeMillis(),
                    duration
                ).toString()
            }

            return span
        }

        fun generateShortCount(count: Int): String {
            return when {
                // Division truncates and the checks are strict, so 1500 gives "1K", 2500000 gives
                // "2M" and exactly 1000 stays "1000".
                count > millionThreshold -> (count / millionThreshold).toString() + "M"
                count > thousandThreshold -> (count / thousandThreshold).toString() + "K"
                else -> count.toString()
            }
        }

        fun generateShortDate(timestamp: Long): String {
            var shortDate: String

            val ts = System.currentTimeMillis() - timestamp

            // Units are checked from largest down and the count is floored, so an age of 10 days
            // gives "1w" and 3 days 5 hours gives "3d".
            if (ts >= yearMillis) {
                shortDate = (ts / yearMillis).toString() + "y"
            } else if (ts >= monthMillis) {
                shortDate = (ts / monthMillis).toString() + "mo"
            } else if (ts >= AndroidDateUtils.WEEK_IN_MILLIS) {
                shortDate = (ts / AndroidDateUtils.WEEK_IN_MILLIS).toString() + "w"
            } else if (ts >= AndroidDateUtils.DAY_IN_MILLIS) {
                shortDate = (ts / AndroidDateUtils.DAY_IN_MILLIS).toString() + "d"
            } else if (ts >= AndroidDateUtils.HOUR_IN_MILLIS) {
                shortDate = (ts / AndroidDateUtils.HOUR_IN_MILLIS).toString() + "h"
            } else if (ts >= AndroidDateUtils.MINUTE_IN_MILLIS) {
                shortDate = (ts / AndroidDateUtils.MINUTE_IN_MILLIS).toString() + "m"
            } else if (ts >= AndroidDateUtils.SECOND_IN_MILLIS) {
                shortDate = (ts / AndroidDateUtils.SECOND_IN_MILLIS).toString() + "s"
            } else {
                // Ages under one second, including timestamps in the future, fall through to this
                // Android relative span.
                shortDate = AndroidDateUtils.getRelativeTimeSpanString(
                    timestamp,
                    System.currentTimeMillis(),
                    AndroidDateUtils.SECOND_IN_MILLIS,
                    AndroidDateUtils.FORMAT_NUMERIC_DATE
                ).toString()
            }

            return shortDate
        }

        fun getProfileMessageWithEmotion(
            username: String,
            message: String,
            emotion: String,
            created: Long = 0
        ): String {
            // An empty emotion and a created of zero or less each leave an empty string while the
            // separating spaces stay, so ("user", "hi", "smile") gives "<b>user</b> :smile: hi "
            // with a trailing space.
            val emotionText: String = if (!TextUtils.isEmpty(emotion)) {
                ":$emotion:"
            } else {
                ""
            }

            val date: String = if (created > 0) {
                String.format(
                    "<font color=\"#bbbbbb\">%s</font>",
                    generateShortDate(created)
                )
            } else {
                ""
            }

            return "<b>$username</b> $emotionText $message $date"
        }
    }
}
