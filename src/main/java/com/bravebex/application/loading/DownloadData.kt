/*
 * Holds one file's download progress in bytes, defaulting to no error.
 */
package com.bravebex.application.loading

import com.bravebex.android_core.error.ErrorType

data class DownloadData (
    val fileInfo: DownloadedFileInfo,
    var downloadedByte: Long,
    var totalByte: Long,
    val errorType: ErrorType = ErrorType.NoError
)
