/*
 * Mutable video record; clone builds a new instance holding the same path and title.
 */
package `in`.bravebex.launcher.models

import com.bravebex.models.ICloneable

/**
 * A video opened from another app: its path and title.
 */
class ExternalVideoModel : ICloneable<ExternalVideoModel> {
    var path: String = ""
    var title: String = ""

    override fun clone(): ExternalVideoModel = ExternalVideoModel().also {
        it.path = path
        it.title = title
    }
}
