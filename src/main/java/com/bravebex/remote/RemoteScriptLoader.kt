package com.bravebex.remote

import com.bravebex.dynamicengine.ScriptCommand
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.network.FetchRequest
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.successWithContent

import java.util.concurrent.ExecutorService

import org.json.JSONObject

class RemoteScriptLoader(private val threadExecutor: ExecutorService,
                         private val fetcher: IFetcher,
                         private val fallbackProvider: IFallbackScriptProvider): IRemoteScriptLoader {
    interface IFallbackScriptProvider {
        fun getFallbackScriptContent(): String
    }

    private val scriptSources = HashMap<String, String>()

    /**
     * Seeding from the fallback lets lookups work before load finishes. A malformed fallback
     * throws from the constructor.
     */
    init {
        synchronized(scriptSources) {
            fallbackProvider.getFallbackScriptContent()
                    .let { JSONObject(it) }
                    ?.let { json ->
                        json.keys().forEach {
                            scriptSources[it] = json.getString(it)
                        }
                    }
        }

    }

    /**
     * Work is silently dropped once the executor is shut down. Exceptions are logged, not
     * rethrown.
     */
    private fun executeOnThread(function: () -> Unit) {
        if (!threadExecutor.isShutdown && !threadExecutor.isTerminated) {
            threadExecutor.execute {
                try {
                    function()
                } catch (e: Exception) {
                    FdLog.e(TAG, "An error occurred while executing on thread", e)
                }
            }
        }
    }

    /**
     * getValue throws NoSuchElementException for an unknown id.
     */
    override fun getScriptForSource(id: String) = synchronized(scriptSources) {
        scriptSources.getValue(id)
    }.let { ScriptCommand(it) }

    fun load() {
        executeOnThread {
            val response = fetcher.fetch(FetchRequest("GET", fetchersUrl))
            if (response.successWithContent()) {
                // Fetched entries replace fallback entries with the same key. Keys missing from
                // the response keep their fallback script.
                synchronized(scriptSources) {
                    response.responseText
                            .let { JSONObject(it) }
                            ?.let { json ->
                                json.keys().forEach {
                                    scriptSources[it] = json.getString(it)
                                }
                            }
                }
            }
        }
    }

    companion object {
        val TAG: String = RemoteScriptLoader::class.java.name

        /** Where the scripts are fetched from (a setting, so a run can point it at its own server). */
        @JvmStatic
        var fetchersUrl = "https://static.example/apps/dynamic-scripts/fetchers.json"
    }
}
