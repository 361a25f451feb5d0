/*
 * Lifecycle hooks a pool calls when it lends, takes back and discards an object.
 */
package com.bravebex.infrastructure.pool

interface PooledObject {
    fun activate()

    fun deactivate()

    fun destroy()
}
