/*
 * Describes one external video, where only the id is required.
 */
package com.bravebex.remote.external

data class ExternalVideoDescriptionItem(
    val id: String,
    val title: String?,
    val previewUrl: String?,
    val description: String?,
    val lengthInSeconds: Int?,
)
