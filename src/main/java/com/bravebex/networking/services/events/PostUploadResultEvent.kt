/*
 * Reports whether the upload with this request id succeeded.
 */
package com.bravebex.networking.services.events

class PostUploadResultEvent(val requestId: Int, val success: Boolean)
