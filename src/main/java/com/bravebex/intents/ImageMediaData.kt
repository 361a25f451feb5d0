/*
 * Supplies the MediaStore image table URI and its data and id column names, so shared lookups
 * query images.
 */
package com.bravebex.intents

import android.net.Uri
import android.provider.MediaStore

internal class ImageMediaData : MediaData() {
    override val contentUri: Uri
        get() = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    override val DATA: String
        get() = MediaStore.Images.Media.DATA
    override val _ID: String
        get() = MediaStore.Images.Media._ID
}
