package com.bravebex.browser

/**
 * Pixel size of the browser surface; BrowserSession passes it to the Gecko display.
 */
class BrowserConfiguration(val width: Int, val height: Int)
