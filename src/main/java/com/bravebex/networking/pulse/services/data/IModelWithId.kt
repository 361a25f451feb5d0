/*
 * Gives a model a string identifier under the name modelId.
 */
package com.bravebex.networking.pulse.services.data

interface IModelWithId {
    val modelId: String
}
