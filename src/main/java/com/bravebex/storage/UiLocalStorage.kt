/*
 * Adapter that turns a synchronous ILocalStorage into the callback-based IUiLocalStorage. Every
 * operation is queued on the executor. Reads then post their result through routines, so callbacks
 * run there, while writes, removals and cleans report nothing back. Failures are logged, and
 * rethrown on the executor thread unless muteException is set; a failed read never invokes its
 * callback.
 */
package com.bravebex.storage

import com.bravebex.infrastructure.IAppLogger
import com.bravebex.infrastructure.concurrent.IUiRoutines
import com.bravebex.infrastructure.storage.ILocalStorage
import com.bravebex.infrastructure.storage.IStorageCollection
import com.bravebex.infrastructure.storage.StorageRecordIdentity
import java.util.concurrent.ExecutorService

open class UiLocalStorage(
    protected val routines: IUiRoutines,
    protected val executorService: ExecutorService,
    protected val realStorage: ILocalStorage,
    protected val appLogger: IAppLogger,
    private val muteException: Boolean = false,
) : IUiLocalStorage {
    /**
     * Limits come straight from the wrapped storage, for example 250 each when it is
     * PaperLocalStorage.
     */
    override fun maxCollectionNameLength(): Int = realStorage.maxCollectionNameLength()

    override fun maxIdLength(): Int = realStorage.maxIdLength()

    override fun <T : Any> getCollection(name: String, callback: (IStorageCollection<out T>) -> Unit) {
        executorService.execute {
            try {
                val result = realStorage.getCollection<T>(name)
                // The result is fetched on the executor first, and only the callback is handed to
                // routines, so storage work stays off that context.
                routines.execute {
                    callback(result)
                }
            } catch (e: Exception) {
                appLogger.error(
                    "UiLocalStorage.getCollection",
                    e,
                )
                // The callback is skipped on failure, so a caller waiting on it gets no signal
                // either way.
                if (!muteException) {
                    throw e
                }
            }
        }
    }

    /**
     * A missing record reaches the callback as null, which cannot be told apart from a failed read
     * when muteException is set.
     */
    override fun <T : Any> getByIdentity(identity: StorageRecordIdentity, callback: (T?) -> Unit) {
        executorService.execute {
            try {
                val result = realStorage.getByIdentity<T>(identity)
                routines.execute {
                    callback(result)
                }
            } catch (e: Exception) {
                appLogger.error(
                    "UiLocalStorage.getByIdentity",
                    e,
                )
                if (!muteException) {
                    throw e
                }
            }
        }
    }

    override fun exists(identity: StorageRecordIdentity, callback: (Boolean) -> Unit) {
        executorService.execute {
            try {
                val result = realStorage.exists(identity)
                routines.execute {
                    callback(result)
                }
            } catch (e: Exception) {
                appLogger.error(
                    "UiLocalStorage.getByIdentity",
                    e,
                )
                if (!muteException) {
                    throw e
                }
            }
        }
    }

    /**
     * Returns before the write happens. A read issued right afterwards sees the value only if the
     * executor runs tasks in submission order.
     */
    override fun <T : Any> setByIdentity(identity: StorageRecordIdentity, value: T) {
        executorService.execute {
            try {
                realStorage.setByIdentity(identity, value)
            } catch (e: Exception) {
                appLogger.error(
                    "UiLocalStorage.setByIdentity",
                    e,
                )
                if (!muteException) {
                    throw e
                }
            }
        }
    }

    override fun removeByIdentity(identity: StorageRecordIdentity) {
        executorService.execute {
            try {
                // Forwards to removeIdentity, the name this operation has on ILocalStorage.
                realStorage.removeIdentity(identity)
            } catch (e: Exception) {
                appLogger.error(
                    "UiLocalStorage.removeByIdentity",
                    e,
                )
                if (!muteException) {
                    throw e
                }
            }
        }
    }

    /**
     * Like the other writes, this is queued; its order relative to earlier queued writes depends
     * on the executor.
     */
    override fun cleanCollection(name: String) {
        executorService.execute {
            try {
                realStorage.cleanCollection(name)
            } catch (e: Exception) {
                appLogger.error(
                    "UiLocalStorage.cleanCollection",
                    e,
                )
                if (!muteException) {
                    throw e
                }
            }
        }
    }
}
