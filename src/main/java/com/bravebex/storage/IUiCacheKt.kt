package com.bravebex.storage

import com.bravebex.infrastructure.storage.StorageRecordIdentity

/**
 * A missing record yields null, as does one written by writeTimedValue that is too old.
 */
inline fun <reified T> IUiCache.readTimedValue(identity: StorageRecordIdentity, seconds: Int, noinline callback: (T?) -> Unit) {
    getByIdentity<TimedContainer<T>>(identity) {
        // Values older than the given number of seconds are treated as missing
        if (it?.laterThanSeconds(seconds) == true) {
            callback(null)
        } else {
            callback(it?.value)
        }
    }
}

/**
 * Stamps the value with the current time so readTimedValue can expire it.
 */
fun <T: Any> IUiCache.writeTimedValue(identity: StorageRecordIdentity, value: T) {
    setByIdentity(identity, TimedContainer(value))
}
