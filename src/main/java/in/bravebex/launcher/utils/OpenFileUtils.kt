/*
 * Reads string columns for one media item through a ContentResolver and maps them into image or
 * video models. getItemAttributes queries content URIs directly. For file URIs it matches the path
 * against the _data column of the given collection, then copies the first row into an array in the
 * same order as attributes. The builders read that array by position, so callers must order
 * attributes as each builder expects.
 */
package `in`.bravebex.launcher.utils

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import com.bravebex.infrastructure.FdLog
import `in`.bravebex.launcher.models.ExternalImageModel
import `in`.bravebex.launcher.models.ExternalVideoModel

object OpenFileUtils {
    private val logTag: String = OpenFileUtils::class.java.simpleName

    @SuppressLint("Recycle")
    private fun getItemAttributes(itemUri: Uri, searchSpace: Uri, attributes: Array<String>, contentResolver: ContentResolver): Array<String?> {
        val ss = arrayOfNulls<String>(attributes.size)

        var cursor: Cursor? = null

        try {
            when {
                itemUri.scheme.equals(ContentResolver.SCHEME_CONTENT, true) ->
                    cursor = contentResolver.query(itemUri, attributes, null, null, null)
                // File URIs are not queried themselves; the item is found by its path inside
                // searchSpace.
                itemUri.scheme.equals(ContentResolver.SCHEME_FILE, true) ->
                    cursor = contentResolver.query(searchSpace, attributes, "_data=? ", arrayOf(itemUri.path), null)
            }
        } catch (e: Exception) {
            FdLog.e(logTag, e)
        }

        // Any other scheme, a failed query or a null query result ends up here with an all-null
        // array.
        if (cursor == null) {
            return ss
        }

        try {
            cursor.use {
                if (0 < it.count) {
                    if (it.moveToFirst()) {
                        for (i in attributes.indices) {
                            try {
                                // A missing or unreadable column clears only its own slot, and the
                                // other columns are still read.
                                ss[i] = it.getString(it.getColumnIndexOrThrow(attributes[i]))
                            } catch (e: Exception) {
                                FdLog.e(logTag, e)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            FdLog.e(logTag, e)
        }

        return ss
    }

    fun getExternalImageModel(itemUri: Uri, searchSpace: Uri, attributes: Array<String>, contentResolver: ContentResolver): ExternalImageModel {
        val itemAttributes = getItemAttributes(itemUri, searchSpace, attributes, contentResolver)
        val model = ExternalImageModel()
        try {
            // The first attribute must be a numeric id: null gives 0, and non-numeric text is
            // logged and leaves imageId unassigned.
            model.imageId = if (itemAttributes[0] != null) itemAttributes[0]!!.toLong() else 0
        } catch (e: NumberFormatException) {
            FdLog.e(logTag, e)
        }

        model.filePath = itemAttributes[1] ?: ""
        model.title = itemAttributes[2] ?: ""

        return model
    }

    fun getExternalVideoModel(itemUri: Uri, searchSpace: Uri, attributes: Array<String>, contentResolver: ContentResolver): ExternalVideoModel {
        val itemAttributes = getItemAttributes(itemUri, searchSpace, attributes, contentResolver)
        val model = ExternalVideoModel()
        // The video builder expects path first and title second, with no id column.
        model.path = itemAttributes[0] ?: ""
        model.title = itemAttributes[1] ?: ""

        return model
    }
}
