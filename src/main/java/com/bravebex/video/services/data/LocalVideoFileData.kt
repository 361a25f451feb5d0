/*
 * Pairs a local video path and folder with optional, null-default metadata.
 */
package com.bravebex.video.services.data

data class LocalVideoFileData constructor(val path: String, val folder: String, val metadata: LocalVideoFileMetadata? = null)
