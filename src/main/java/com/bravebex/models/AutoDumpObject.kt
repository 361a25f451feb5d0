/*
 * Holds a value that dump returns as a clone only once before clearing it, so later calls return
 * null.
 */
package com.bravebex.models

class AutoDumpObject<T : ICloneable<T>>(value: T?) {
    private var value: T? = value

    fun dump(): T? {
        val v = value?.clone()
        value = null
        return v
    }

    val objectType: Class<*>?
        get() = value?.javaClass
}
