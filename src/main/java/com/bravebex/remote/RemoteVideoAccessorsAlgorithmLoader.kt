package com.bravebex.remote

import com.bravebex.dynamicengine.ScriptCommand
import com.bravebex.dynamicengine.ScriptContent
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.cast
import com.bravebex.infrastructure.toList
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.services.network.ApiRequestBuilder

import java.util.concurrent.ExecutorService

import org.json.JSONArray
import org.json.JSONObject

class RemoteVideoAccessorsAlgorithmLoader(private val threadExecutor: ExecutorService,
                                          private val networkConfiguration: INetworkConfiguration,
                                          private val fetcher: IFetcher): IRemoteVideoAccessorsAlgorithmLoader {
    private val scripts = HashMap<String, ScriptContent>()
    private var loaded = false

    private fun executeOnThread(function: () -> Unit) {
        if (!threadExecutor.isShutdown && !threadExecutor.isTerminated) {
            threadExecutor.execute {
                try {
                    function()
                } catch (e: Exception) {
                    FdLog.e(tag, "An error occurred while executing on thread", e)
                }
            }
        }
    }

    /**
     * Null until a load has stored an entry for algId.
     */
    override fun getScriptForSource(algId: String) = synchronized(scripts) { scripts[algId] }

    override fun isLoaded() = loaded

    /**
     * Each call fetches again. A repeated id replaces the older entry, and ids missing from the
     * new response are kept.
     */
    fun load() {
        executeOnThread {
            val response = ApiRequestBuilder.create(networkConfiguration, fetcher)
                    .forResource(resourceName)
                    .verb("GET")
                    .contentJson()
                    .execute()
            // On failure, scripts and loaded stay unchanged, so isLoaded stays false unless an
            // earlier load succeeded.
            if (response.successWithContent()) {
                response.responseText.let { JSONArray(it) }
                        ?.let {
                            synchronized(scripts) {
                                // Expects an array of {"id", "commands": [{"name", "script"}]}.
                                // getString throws on a missing key, which stops parsing. Entries
                                // already stored stay, and loaded is not set.
                                it.toList().cast<JSONObject>().forEach {
                                    it.getString("id").let { id ->
                                        it.getJSONArray("commands")
                                                .toList()
                                                .cast<JSONObject>()
                                                .map {
                                                    it.getString("name").let { name ->
                                                        it.getString("script").let { script ->
                                                            name?.let { ScriptCommand(script, it) }
                                                                    ?: ScriptCommand(script)
                                                        }
                                                    }
                                                }
                                                .let { ScriptContent(it) }
                                                .let { scripts[id] = it }
                                    }
                                }
                                // Set only after every entry has parsed.
                                loaded = true
                            }
                        }
            } else {
                FdLog.e(tag, "Server returns code :" + response.responseStatus)
            }
        }
    }

    companion object {
        private val tag = RemoteVideoAccessorsAlgorithmLoader::class.java.name
        private val resourceName = "dynamicscripts"
    }
}
