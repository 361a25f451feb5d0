package com.bravebex.models

/**
 * Create copy of object
 */
interface ICloneable<out T> {
    /**
     * Clone current object and return it
     */
    fun clone(): T
}
