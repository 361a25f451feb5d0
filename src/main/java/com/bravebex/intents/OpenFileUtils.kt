/*
 * Resolves a content or file URI to MediaStore column values and builds an image model or a video
 * data path from them. queryItem chooses a query by scheme and then by authority, with the
 * MediaData argument supplying the table URI and column names for image or video tables.
 * getItemAttributes reads the first row by column name and returns nulls for anything it cannot
 * get, so callers substitute defaults rather than handle errors. Every cursor is closed after
 * reading.
 */
package com.bravebex.intents

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.bravebex.android_core.Logger
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.image_gallery.data.nano.PhotoGallery
import kotlin.io.use

internal object OpenFileUtils {
    /**
     * Array positions match the projection order: 0 id, 1 data path, 2 width, 3 height, 4 display
     * name.
     */
    fun getExternalImageModel(itemUri: Uri): PhotoGallery.ImageInfoData {
        val imageAttrs: Array<String?> = getItemAttributes(
            itemUri,
            arrayOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.DISPLAY_NAME
            ),
            ImageMediaData()
        )
        val imageData = PhotoGallery.ImageInfoData().apply {
            // Missing or unparsable values become defaults: a width of "1920" gives 1920, while
            // null or "abc" gives 0.
            rid = imageAttrs[0]?.toLongOrNull() ?: 0L
            dataPath = imageAttrs[1] ?: ""
            width = imageAttrs[2]?.toIntOrNull() ?: 0
            height = imageAttrs[3]?.toIntOrNull() ?: 0
            title = imageAttrs[4] ?: ""
        }
        return imageData
    }

    /**
     * Returns the DATA column of the first row, or null when there is no row, no such column, or
     * an exception.
     */
    fun getExternalVideoModel(itemUri: Uri): String? {
        return getItemAttributes(
            itemUri,
            arrayOf(MediaStore.MediaColumns.DATA),
            VideoMediaData()
        )[0]
    }

    private fun getItemAttributes(
        itemUri: Uri,
        attrs: Array<String>,
        data: MediaData
    ): Array<String?> {
        // Starts as all nulls of attrs.size, so a null cursor, an empty cursor or any exception
        // logged below still returns an array callers can index.
        var loadedAttrs: Array<String?> = arrayOfNulls(attrs.size)
        try {
            queryItem(itemUri, attrs, data)?.use { itemCursor ->
                if (itemCursor.count > 0 && itemCursor.moveToFirst()) {
                    loadedAttrs = Array(attrs.size) {
                        // Columns are matched by name, not position, so cursors from
                        // null-projection queries, which return every column, still work. A
                        // requested column the cursor lacks yields null.
                        if (itemCursor.columnNames.contains(attrs[it])) {
                            val columnIndex = itemCursor.getColumnIndex(attrs[it])
                            if (itemCursor.isNull(columnIndex)) {
                                null
                            } else {
                                itemCursor.getString(columnIndex)
                            }
                        } else {
                            null
                        }
                    }
                }
            }
        } catch (ex: java.lang.Exception) {
            Logger.e(ex)
        }
        return loadedAttrs
    }

    private fun queryItem(itemUri: Uri, projections: Array<String>, data: MediaData): Cursor? {
        with(itemUri) {
            return when {
                // scheme.equals on a null scheme returns false, so a URI without a scheme falls
                // through to null. Content authorities are checked in this order, and unknown ones
                // are queried directly.
                scheme.equals(ContentResolver.SCHEME_CONTENT, ignoreCase = true) -> when {
                    isMediaDocument(this) -> getMediaDocumentCursor(itemUri, projections, data)
                    isExternalStorageDocument(this) -> getExternalStorageDocumentCursor(
                        itemUri,
                        projections,
                        data
                    )
                    isDownloadsDocument(this) -> getDownloadsDocumentCursor(
                        itemUri,
                        projections,
                        data
                    )
                    isXiaomiDocument(this) -> getXiaomiDocumentCursor(itemUri, projections, data)
                    isCommonDownloads(this) -> getCommonDownloadsCursor(itemUri, projections, data)
                    else -> ApplicationConfiguration.contentResolver.query(
                        itemUri,
                        projections,
                        null,
                        null,
                        null
                    )
                }
                scheme.equals(ContentResolver.SCHEME_FILE, ignoreCase = true) -> {
                    // A file URI is looked up in the MediaData table by matching the data column
                    // against the URI's path.
                    ApplicationConfiguration.contentResolver.query(
                        data.contentUri,
                        projections,
                        MediaStore.MediaColumns.DATA + "=? ",
                        arrayOf(path),
                        null
                    )
                }
                else -> null
            }
        }
    }

    /**
     * Authorities are compared exactly and case-sensitively.
     */
    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isXiaomiDocument(uri: Uri): Boolean {
        return "com.mi.android.globalFileexplorer.myprovider" == uri.authority
    }

    private fun isCommonDownloads(uri: Uri): Boolean {
        return "downloads" == uri.authority
    }

    private fun getMediaDocumentCursor(
        itemUri: Uri,
        projections: Array<String>,
        data: MediaData
    ): Cursor? {
        // Example: document id "image:42" yields "42", queried as _ID=42 in the table chosen by
        // data, not by the id's prefix. An id without a colon makes split[1] throw.
        val docId = DocumentsContract.getDocumentId(itemUri)
        val split = docId.split(":").toTypedArray()
        val mediaId = split[1]
        val selection = data._ID + "=?"
        val selectionArgs = arrayOf<String>(mediaId)
        return ApplicationConfiguration.contentResolver.query(
            data.contentUri,
            projections,
            selection,
            selectionArgs,
            null
        )
    }

    private fun getExternalStorageDocumentCursor(
        itemUri: Uri,
        projections: Array<String>,
        data: MediaData
    ): Cursor? {
        val docId = DocumentsContract.getDocumentId(itemUri)
        val split = docId.split(":").toTypedArray()
        val path_ = split[1]
        val selection = data.DATA + "=?"
        // Example: "primary:DCIM/a.jpg" becomes the external storage root plus "/DCIM/a.jpg"; the
        // part before the colon is not used.
        val selectionArgs = arrayOf(Environment.getExternalStorageDirectory().toString() + "/" + path_)
        return ApplicationConfiguration.contentResolver.query(
            data.contentUri,
            projections,
            selection,
            selectionArgs,
            null
        )
    }

    /**
     * Numeric ids are looked up in the public downloads table and "msf:" ids by media id.
     * Otherwise the text after the first colon is used as the absolute data path. Any later colon
     * cuts it short.
     */
    private fun getDownloadsDocumentCursor(
        itemUri: Uri,
        projections: Array<String>,
        data: MediaData
    ): Cursor? {
        val path_ = DocumentsContract.getDocumentId(itemUri)
        if (path_.startsWith("msf:")) {
            // Example: "msf:123" queries _ID=123 in data's table.
            return ApplicationConfiguration.contentResolver.query(
                data.contentUri,
                projections,
                data._ID + "=?",
                arrayOf(path_.substringAfter(":")),
                null
            )
        }
        // Example: "57" queries the public downloads URI with 57 appended, using a null projection
        // that returns all columns.
        path_.toLongOrNull()?.let { id ->
            return ApplicationConfiguration.contentResolver.query(
                ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id),
                null,
                null,
                null,
                null
            )
        }
        // Example: "x:/sdcard/a.mp4" gives /sdcard/a.mp4, matched against data's data column.
        val split = path_.split(":").toTypedArray()
        val path = split[1]
        val selection = data.DATA + "=?"
        val selectionArgs = arrayOf(
            path
        )
        var fileUri = data.contentUri
        return ApplicationConfiguration.contentResolver.query(fileUri, projections, selection, selectionArgs, null)
    }

    private fun getXiaomiDocumentCursor(
        itemUri: Uri,
        projections: Array<String>,
        data: MediaData
    ): Cursor? {
        val path_ = itemUri.path
        // Drops the first 16 characters of the URI path and appends the rest to the external
        // storage root. A path shorter than 16 characters throws, and getItemAttributes catches
        // it.
        val path = path_?.substring(16)
        val selection = data.DATA + "=?"
        val selectionArgs = arrayOf(
            Environment.getExternalStorageDirectory().toString() + "/" + path
        )
        return ApplicationConfiguration.contentResolver.query(
            data.contentUri,
            projections,
            selection,
            selectionArgs,
            null
        )
    }

    private fun getCommonDownloadsCursor(
        itemUri: Uri,
        projections: Array<String>,
        data: MediaData
    ): Cursor? {
        // Queries the URI as given with no projection, so all columns come back and
        // getItemAttributes picks the requested ones by name.
        return ApplicationConfiguration.contentResolver.query(itemUri, null, null, null, null)
    }
}
