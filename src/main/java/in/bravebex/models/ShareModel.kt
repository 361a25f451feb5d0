/*
 * Data holder for one shareId, cloned through the data-class copy.
 */
package `in`.bravebex.models

import com.bravebex.models.ICloneable

data class ShareModel(val shareId: String) : ICloneable<ShareModel> {
    override fun clone(): ShareModel {
        return copy()
    }
}
