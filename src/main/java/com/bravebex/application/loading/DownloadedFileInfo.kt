/*
 * Describes one download by URL, destination, filename and preferences tag.
 */
package com.bravebex.application.loading

import java.io.File

data class DownloadedFileInfo(
    val url: String,
    val destination: File,
    val filename: String,
    val sharedPreferencesTag: String
)
