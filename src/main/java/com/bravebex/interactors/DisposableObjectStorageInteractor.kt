/*
 * Keeps one AutoDumpObject per objectType key in a singleton map and hands lookups to a callback
 * synchronously; adding again for a type replaces the earlier entry.
 */
package com.bravebex.interactors

import com.bravebex.models.AutoDumpObject
import com.bravebex.models.ICloneable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DisposableObjectStorageInteractor @Inject constructor() {
    private val objects = mutableMapOf<Class<*>?, AutoDumpObject<*>>()

    fun addObject(obj: AutoDumpObject<*>) {
        objects[obj.objectType] = obj
    }

    fun <T: ICloneable<out T>> requestObject(clazz: Class<T>, callback: (AutoDumpObject<out T>?) -> Unit) {
        // The callback gets null when nothing is stored under clazz.
        callback(objects[clazz] as? AutoDumpObject<out T>)
    }
}
