/*
 * Lists progress, success and error states for two phases, download and unzip.
 */
package com.bravebex.application.loading

enum class DownloadProgressState {
    DOWNLOAD_PROGRESS,
    UNZIP_PROGRESS,
    DOWNLOAD_SUCCESS,
    UNZIP_SUCCESS,
    DOWNLOAD_ERROR,
    UNZIP_ERROR
}
