/*
 * Adds cache-wide clearing and collection listing to UiLocalStorage by delegating both to the same
 * ICache that is also handed to the parent.
 */
package com.bravebex.storage

import com.bravebex.infrastructure.IAppLogger
import com.bravebex.infrastructure.concurrent.IUiRoutines
import java.util.concurrent.ExecutorService

class UiPaperCache(
    routines: IUiRoutines,
    executorService: ExecutorService,
    private val realCache: ICache,
    appLogger: IAppLogger,
    muteException: Boolean = false
) : IUiCache, UiLocalStorage(
    routines,
    executorService,
    realCache,
    appLogger,
    muteException
) {

    override fun clearCache() {
        // This runs on the executor, so the cache may still hold data when the method returns.
        executorService.submit {
            realCache.clearCache()
        }
    }

    override fun getAllCollectionsNames(): Set<String> {
        return realCache.getAllCollectionsNames()
    }
}
