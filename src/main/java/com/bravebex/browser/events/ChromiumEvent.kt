/*
 * Describes a command for a Chromium view: an int command code, with an optional index, width,
 * height and tag.
 */
package com.bravebex.browser.events

class ChromiumEvent {
    val command: Int
    val width: Int
    val height: Int
    val tag: String?
    val index: Int

    /**
     * The command-only form sets index, width and height to -1 and tag to null.
     */
    constructor(command: Int) {
        this.command = command
        this.width = -1
        this.height = -1
        this.tag = null
        this.index = -1
    }

    constructor(command: Int, index: Int, width: Int, height: Int, tag: String? = null) {
        this.command = command
        this.width = width
        this.height = height
        this.tag = tag
        this.index = index
    }

    companion object {
        const val COMMAND_ADD_CHROMIUM = 1
        const val COMMAND_REMOVE = 2
    }
}
