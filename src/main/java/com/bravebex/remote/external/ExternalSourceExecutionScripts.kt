/*
 * Holds the script text that runs each supported source operation.
 */
package com.bravebex.remote.external

data class ExternalSourceExecutionScripts(
    val searchByKeyword: String,
    val listAll: String,
    val getVideoStreamUrlById: String
)
