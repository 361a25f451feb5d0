/*
 * Implements the remote provider by forwarding each suspending call to the API obtained from
 * BravebexApi.getApi().
 */
package com.bravebex.data.remote

import com.bravebex.data.remote.api.BravebexApi
import com.bravebex.data.remote.entity.InboxData
import com.bravebex.data.remote.entity.ReportMessageData

import okhttp3.MultipartBody

class BravebexProvider(
    private val bravebexApi: BravebexApi
) : IBravebexProvider {
    /**
     * The message is wrapped in an InboxData envelope with the type "report-message".
     */
    override suspend fun sendReport(message: String) {
        // getApi() is called on every request rather than once and cached.
        bravebexApi.getApi().reportMessage(
            InboxData(
                "report-message",
                ReportMessageData(
                    message
                )
            )
        )
    }

    override suspend fun uploadUserAvatar(multipartBody: MultipartBody.Part) {
        bravebexApi.getApi().uploadUserAvatar(multipartBody)
    }

    override suspend fun checkHealth() {
        bravebexApi.getApi().checkHealth()
    }
}
