/*
 * Supplies new instances for a pool to fill itself with.
 */
package com.bravebex.infrastructure.pool

interface ObjectFactory<out T : Any> {
    fun create(): T
}
