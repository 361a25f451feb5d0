/*
 * Builds one T lazily from the first call's argument and returns it for every later call, ignoring
 * later arguments.
 */
package com.bravebex.eventsender.lib.base

open class SingletonHolder<T, in A>(private var creator: ((A) -> T)?) {
    @Volatile private var instance: T? = null

    open fun getInstance(arg: A): T =
        instance ?: synchronized(this) {
            // Re-checking inside the lock stops a second thread from creating a duplicate; creator
            // is cleared only after instance is set.
            instance ?: creator!!(arg).also {
                instance = it
                creator = null
            }
        }
}
