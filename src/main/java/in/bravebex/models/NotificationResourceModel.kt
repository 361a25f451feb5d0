/*
 * Data holder for a single id, cloned as a data-class copy.
 */
package `in`.bravebex.models

import com.bravebex.models.ICloneable

data class NotificationResourceModel(val id: String) : ICloneable<NotificationResourceModel> {
    override fun clone(): NotificationResourceModel {
        return copy()
    }
}
