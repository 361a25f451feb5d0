/*
 * Mutable image record; clone copies all three fields into a new instance. Defaults are 0 and
 * empty strings.
 */
package `in`.bravebex.launcher.models

import com.bravebex.models.ICloneable

/**
 * An image opened from another app: its media id, file path and title.
 */
class ExternalImageModel : ICloneable<ExternalImageModel> {
    var imageId: Long = 0
    var filePath: String = ""
    var title: String = ""

    override fun clone(): ExternalImageModel = ExternalImageModel().also {
        it.imageId = imageId
        it.filePath = filePath
        it.title = title
    }
}
