/*
 * Supplies the MediaStore video table URI and its data and id column names, so shared lookups
 * query videos.
 */
package com.bravebex.intents

import android.net.Uri
import android.provider.MediaStore

internal class VideoMediaData : MediaData() {
    override val contentUri: Uri
        get() = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    override val DATA: String
        get() = MediaStore.Video.Media.DATA
    override val _ID: String
        get() = MediaStore.Video.Media._ID
}
