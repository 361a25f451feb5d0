/*
 * Base type declaring a single render hook for pool wrappers.
 */
package com.bravebex.external_texture.wrappers

abstract class AbstractExternalTexturesPoolWrapperObject {
    abstract fun render()
}
