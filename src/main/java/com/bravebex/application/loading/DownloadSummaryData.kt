/*
 * Summarizes a download as a percent and a state, with no error and no exception by default.
 */
package com.bravebex.application.loading

import com.bravebex.android_core.error.ErrorData
import com.bravebex.android_core.error.ErrorType

data class DownloadSummaryData (
    val percent: Int,
    val state: DownloadProgressState,
    val errorData: ErrorData = ErrorData(ErrorType.NoError),
    val exception: Throwable? = null
)
