/*
 * Reads the server's clock from the X-Current-Time response header and compares it with the device
 * clock. The header overloads for IHeaderProvider and FetchResponse both go through the String
 * overload, which parses "seconds.fraction" into milliseconds.
 */
package com.bravebex.networking.utils

import com.bravebex.infrastructure.network.FetchResponse
import com.bravebex.infrastructure.network.IHeaderProvider
import com.bravebex.infrastructure.network.getHeaderValue

import java.util.regex.Pattern

object ServerTimeUtils {

    private fun parseTimestamp(timestampString: String): Long {
        if (!timestampString.contains(".")) {
            throw IllegalArgumentException("String $timestampString does not contain '.'")
        }
        val pieces = timestampString.split(Pattern.quote(".").toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
        if (pieces.size > 2) {
            throw IllegalArgumentException("String " + timestampString + " must contain only one '.' symbol")
        }
        // The fraction is padded and cut to three digits, so "1500000000.5" gives "1500000000" +
        // "500" = 1500000000500.
        return (pieces[0] + (pieces[1] + "000").substring(0, 3))
            .toLong()
    }

    fun getCurrentServerTime(responseWithHeader: IHeaderProvider): Long {
        return getCurrentServerTime(responseWithHeader.getHeaderValue("X-Current-Time"))
    }

    fun getServerTimeDelta(responseWithHeader: IHeaderProvider): Long {
        // The result is positive when the device clock is ahead of the server.
        return System.currentTimeMillis() - getCurrentServerTime(responseWithHeader)
    }

    fun getCurrentServerTime(responseWithHeader: FetchResponse): Long {
        return getCurrentServerTime(responseWithHeader.getHeaderValue("X-Current-Time"))
    }

    fun getServerTimeDelta(responseWithHeader: FetchResponse): Long {
        return System.currentTimeMillis() - getCurrentServerTime(responseWithHeader)
    }

    fun getCurrentServerTime(timestamp: String?): Long {
        // A missing header yields the device time, so the delta is then about zero.
        return if (timestamp != null) parseTimestamp(timestamp) else System.currentTimeMillis()
    }
}
