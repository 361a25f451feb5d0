/*
 * Reads the title, duration and thumbnail of local video files using LibVLC, and hands thumbnail
 * work to a LocalVideoThumbnailKeeper. canReadMetadata filters files by extension. readMetadata
 * parses each file with a fresh LibVLC instance and Media and releases both afterwards. It runs
 * under a lock on the keeper, so calls on one reader run one at a time.
 */
package com.bravebex.video.components

import android.content.Context
import com.bravebex.basevr.utils.FdLog
import com.bravebex.video.components.thumbnail.IThumbnailGenerator
import com.bravebex.video.components.thumbnail.LocalVideoThumbnailKeeper
import com.bravebex.video.components.thumbnail.MediaThumbnailGenerator
import com.bravebex.video.components.thumbnail.VlcThumbnailGenerator
import com.bravebex.video.services.data.LocalVideoFileMetadata
import java.io.File
import org.videolan.libvlc.LibrariesManager
import org.videolan.libvlc.Media
import org.videolan.libvlc.util.Extensions

class VideoMetadataReader(val context: Context) {
    private val thumbnailKeeper: LocalVideoThumbnailKeeper

    init {
        // Generators are passed in this order: MediaThumbnailGenerator, then
        // VlcThumbnailGenerator.
        thumbnailKeeper = LocalVideoThumbnailKeeper(context, listOf<IThumbnailGenerator>(
                MediaThumbnailGenerator(context),
                VlcThumbnailGenerator(context)
                )
        )
    }

    fun canReadMetadata(file: File): Boolean {
        if (file.isDirectory) {
            return false
        } else {
            // For "Clip.MP4" this yields "mp4", which is checked as ".mp4"; a name with no dot
            // yields an empty string, and the method returns false.
            val type = file.name.substringAfterLast('.', "").toLowerCase()
            if (type.isEmpty()) return false

            return Extensions.VIDEO.contains(".$type")
        }
    }

    fun readMetadata(file: File, thumbnailWidth: Int, thumbnailHeight: Int): LocalVideoFileMetadata? {
        val path = file.absolutePath
        return synchronized(thumbnailKeeper) {
            var media: Media? = null
            // Set only once an instance exists, so finally releases nothing when creation fails.
            var releaseInstance: (() -> Unit)? = null
            try {
                val instance = LibrariesManager.instance.createLibVLC() ?: return@synchronized null
                releaseInstance = { instance.release() }

                media = Media(instance, path)
                // Audio, subtitles and on-screen display are disabled before parse() reads the
                // file's meta and duration.
                media.addOption(":no-audio")
                media.addOption(":no-spu")
                media.addOption(":no-osd")
                media.parse()

                // A missing or empty title falls back to the file name without its extension, e.g.
                // trip.mkv gives trip.
                val title = media.getMeta(Media.Meta.Title)?.let {
                    if (it.isEmpty()) {
                        file.nameWithoutExtension
                    } else {
                        it
                    }
                } ?: file.nameWithoutExtension
                val thumbnail = thumbnailKeeper.getTumbnail(file, thumbnailWidth, thumbnailHeight)
                LocalVideoFileMetadata(
                        title,
                        media.duration,
                        thumbnail
                )
            } catch (e: Exception) {
                // Any failure is logged and yields null. The media and instance are still released in finally.
                FdLog.e("VideoMetadataReader", e)
                null
            } finally {
                // The media is released before the instance it was created from.
                media?.release()
                releaseInstance?.invoke()
            }
        }
    }

}
