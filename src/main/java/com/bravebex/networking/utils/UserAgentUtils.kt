/*
 * Keeps three fixed user-agent strings and returns one chosen at random on every call, so
 * successive requests may present different browsers.
 */
package com.bravebex.networking.utils

import java.util.Random

/**
 * Picks one of a few common desktop and mobile browser user agents for media requests.
 */
object UserAgentUtils {
    private val agents = listOf(
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.77 Safari/537.36",
        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_1) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/12.0.1 Safari/605.1.15",
        "Mozilla/5.0 (Linux; Android 8.0.0; SM-G960F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.80 Mobile Safari/537.36"
    )
    /**
     * A single shared generator is used; java.util.Random may be called from several threads.
     */
    private val random = Random()

    /**
     * nextInt(3) yields 0, 1 or 2, always a valid index.
     */
    fun getRandomUA(): String = agents[random.nextInt(agents.size)]
}
