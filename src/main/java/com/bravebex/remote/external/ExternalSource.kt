/*
 * Describes a video source and the scripts that query it.
 */
package com.bravebex.remote.external

data class ExternalSource(
    val id: String,
    val title: String,
    val iconUrl: String?,
    val description: String?,
    val scripts: ExternalSourceExecutionScripts
)
