/*
 * Declares the lifecycle pair each interactor implements: initialize and dispose.
 */
package com.bravebex.interactors.base

interface Interactor {

    fun dispose()

    fun initialize()
}
