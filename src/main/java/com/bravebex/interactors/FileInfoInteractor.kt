/*
 * Resolves a content URI into an image or video model by querying MediaStore's external content
 * table on a new background thread. Each method builds its own column projection and hands the
 * query to OpenFileUtils. The result is passed to the callback on that worker thread, not the
 * caller's, so UI work in the callback has to switch threads itself.
 */
package com.bravebex.interactors

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import `in`.bravebex.launcher.models.ExternalImageModel
import `in`.bravebex.launcher.models.ExternalVideoModel
import `in`.bravebex.launcher.utils.OpenFileUtils
import javax.inject.Inject
import kotlin.concurrent.thread

class FileInfoInteractor @Inject constructor(
    private val contentResolver: ContentResolver
) {
    fun loadExternalImage(uri: Uri, callback: (ExternalImageModel) -> Unit) {
        // The thread starts at once and nothing waits for it, so this method returns before the
        // callback runs.
        thread {
            val ExternalImageFilesProjection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME
            )
            callback(
                OpenFileUtils.getExternalImageModel(
                    uri,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    ExternalImageFilesProjection,
                    contentResolver
                )
            )
        }
    }

    fun loadExternalVideo(uri: Uri, callback: (ExternalVideoModel) -> Unit) {
        thread {
            // The video query asks only for the data path and title, while the image query also
            // requests the row id and display name.
            val ExternalVideoFilesProjection = arrayOf(
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE
            )
            callback(
                OpenFileUtils.getExternalVideoModel(
                    uri,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    ExternalVideoFilesProjection,
                    contentResolver
                )
            )
        }
    }
}
