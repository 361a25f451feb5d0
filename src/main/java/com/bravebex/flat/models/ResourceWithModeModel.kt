/*
 * Pairs a ResourceModel with an Int mode, and clone returns a copy made by the data class's
 * copy().
 */
package com.bravebex.flat.models

import com.bravebex.models.ICloneable
import com.bravebex.networking.pulse.services.data.ResourceModel

data class ResourceWithModeModel(val item: ResourceModel, val mode: Int) :
    ICloneable<ResourceWithModeModel> {
    override fun clone(): ResourceWithModeModel = this.copy()
}
