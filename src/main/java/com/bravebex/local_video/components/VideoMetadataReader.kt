/*
 * Reads a title, a duration and a cached thumbnail path for local video files through LibVLC and
 * returns them as LocalVideoFileMetadata. One LibVLC instance is created on the first readMetadata
 * call and reused until release(). Each call opens and releases its own Media. Thumbnails are
 * stored at a ThumbnailManager path and produced by the first generator that succeeds.
 * canReadMetadata lets callers filter files by extension before reading.
 */
package com.bravebex.local_video.components

import android.content.Context
import com.bravebex.android_core.storage.ThumbnailManager
import com.bravebex.android_core.storage.ThumbnailType
import com.bravebex.basevr.utils.FdLog
import com.bravebex.local_video.components.thumbnail.IThumbnailGenerator
import com.bravebex.local_video.components.thumbnail.VlcThumbnailGenerator
import com.bravebex.local_video.data.nano.LocalVideo
import java.io.File
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.interfaces.ILibVLC
import org.videolan.libvlc.util.Extensions

class VideoMetadataReader(val context: Context) {
    /**
     * Generators are tried in list order, and the first success wins.
     */
    val thumbnailGenerators: List<IThumbnailGenerator> = listOf(VlcThumbnailGenerator(context))
    var libVLC: LibVLC? = null

    fun readMetadata(file: File,
                     thumbnailWidth: Int,
                     thumbnailHeight: Int,
                     skipThumbnail: Boolean = false): LocalVideo.LocalVideoFileMetadata? {
        var meta: LocalVideo.LocalVideoFileMetadata? = null
        var media: Media? = null
        try {
            val path = file.absolutePath
            if (libVLC == null) {
                libVLC = LibVLC(context)
            }
            // Audio, subtitles and on-screen display are turned off because only metadata is
            // needed.
            media = Media(libVLC as ILibVLC, path)
            media.addOption(":no-audio")
            media.addOption(":no-spu")
            media.addOption(":no-osd")
            media.parse()
            var title: String? = media.getMeta(Media.Meta.Title)
            // Falls back to the file name, e.g. "holiday.mp4" gives "holiday".
            if (title.isNullOrEmpty()) {
                title = file.nameWithoutExtension
            }
            // An empty path marks a skipped thumbnail.
            val thumbPath = if(skipThumbnail) {
                ""
            } else {
                getThumbnail(file, thumbnailWidth, thumbnailHeight)
            }
            // Metadata is built only after every step has succeeded, so any exception leaves meta
            // null and the caller gets null instead of partial data.
            meta = LocalVideo.LocalVideoFileMetadata()
            meta.title = title
            meta.duration = media.duration
            meta.pathToTumbnail = thumbPath 
        } catch (ex: Exception) {
            FdLog.e("VideoMetadataReader", ex)
        } finally {
            // Runs on both success and failure, so each call frees its Media.
            media?.release()
        }
        return meta
    }

    fun release() {
        libVLC?.release()
    }

    fun canReadMetadata(file: File): Boolean {
        if(file.isDirectory) return false
        // "Clip.MKV" gives "mkv" and is looked up as ".mkv"; a name without a dot yields an empty
        // extension and false.
        val ext = file.name.substringAfterLast('.', "").toLowerCase()
        if(ext.isEmpty()) return false
        return Extensions.VIDEO.contains(".$ext")
    }

    private fun getThumbnail(path: File,
                             width: Int,
                             height: Int,
                             skipCache: Boolean = false): String {
        val file = ThumbnailManager.getThumbnailPath(ThumbnailType.LOCALVIDEO, path.absolutePath)
        // An existing cached file is reused unless skipCache forces a new one.
        if (!file.exists() || skipCache) {
            val success = thumbnailGenerators.any { it.tryGenerateImage(path, width, height, file) }
            if(!success) {
                FdLog.e(VideoMetadataReader::class.java.name, "Cannot generate thumbnail for path ${path.absolutePath}")
            }
        }

        // The path is returned even when generation failed, so the file it names may not exist.
        return file.absolutePath
    }
}
