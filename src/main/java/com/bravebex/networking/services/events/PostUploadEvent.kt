/*
 * Describes one post to upload; PostUploadResultEvent reports back under the same request id.
 */
package com.bravebex.networking.services.events

class PostUploadEvent(val requestId: Int, val message: String, val link: String, val picture: String, val name: String)
