/*
 * Runs the scripts of an `ExternalSource` through a dynamic script engine to list, search and
 * resolve videos. Each public method builds a `ScriptCommand` from one of the source's scripts and
 * passes named parameters to the engine. It then reads the `results` JSON array from a successful
 * run's context. An engine error result becomes an `ExternalSourceHandlingException`. Other
 * exceptions, including JSON lookups on missing keys, are wrapped in the same type, so callers
 * only have to catch one exception class. An unknown result kind raises `NotImplementedError`.
 */
package com.bravebex.remote.external

import com.bravebex.dynamicengine.DynamicScriptEngine2
import com.bravebex.dynamicengine.ErrorExecutionResult
import com.bravebex.dynamicengine.ScriptCommand
import com.bravebex.dynamicengine.SuccessExecutionResult
import com.bravebex.infrastructure.IAppLogger
import com.bravebex.infrastructure.cast
import com.bravebex.infrastructure.toList

import org.json.JSONObject

class ExternalSourceCommandsExecutor(
    private val engine: DynamicScriptEngine2,
    private val logger: IAppLogger
) : IExternalSourceCommandsExecutor {

    /**
     * Only `id` is required, and a missing `id` throws a JSON exception that the calling method
     * wraps. The other keys use the optional getters, so an absent key gives a default instead of
     * failing. A missing title falls back to the id, so an item `{"id":"a1"}` gets the title "a1"
     * and a length of 0.
     */
    private fun parseVideoDescriptionItem(itemJson: JSONObject): ExternalVideoDescriptionItem {
        val videoId = itemJson.getString("id")
        val videoTitle = itemJson.optString("title", videoId)
        val videoPreviewUrl = itemJson.optString("previewUrl")
        val videoDescription = itemJson.optString("description")
        val videoLengthInSeconds = itemJson.optInt("lengthInSeconds")

        return ExternalVideoDescriptionItem(videoId, videoTitle, videoPreviewUrl, videoDescription, videoLengthInSeconds)
    }

    /**
     * Each result entry must have both stream URLs. Quality defaults to 0 and the default flag
     * defaults to false when they are absent.
     */
    override fun getVideoStreamsUrlById(source: ExternalSource, id: String): ExternalVideoData {
        try {
            val scriptCommand = ScriptCommand(source.scripts.getVideoStreamUrlById)
            // The script gets the requested id under the parameter name `id`.
            val commandParameters = mapOf("id" to id)
            val result = engine.executeDynamicScript(scriptCommand, commandParameters)

            if (result is SuccessExecutionResult) {
                val resultsJson = result.resultContext.getJSONArray("results")
                val results = resultsJson.toList().cast<JSONObject>().map {
                    val videoUrl = it.getString("videoStreamUrl")
                    val audioUrl = it.getString("audioStreamUrl")
                    val quality = it.optInt("quality", 0)
                    val isDefault = it.optBoolean("default", false)
                    VideoStreamReference(videoUrl, audioUrl, quality, isDefault)
                }
                return ExternalVideoData(results)
            } else if (result is ErrorExecutionResult) {
                throw ExternalSourceHandlingException(
                    "Error on getting video stream by $id",
                    "getVideoStreamsUrlById",
                    "${result.failedCommand} : ${result.errorMessage}"
                )
            } else {
                // `NotImplementedError` is an `Error`, not an `Exception`, so neither catch below
                // handles it and it reaches the caller unwrapped.
                throw NotImplementedError("Unexpected result from executeDynamicScript")
            }

        } catch (eeh: ExternalSourceHandlingException) {
            // Rethrowing here first stops the general handler below from wrapping an exception
            // that was already built, which would lose its message and details.
            throw eeh
        } catch (ex: Exception) {
            // When the exception has no message, its class name is used instead. The details carry
            // the stack trace as one string, with one frame per line.
            throw ExternalSourceHandlingException(
                ex.message
                    ?: "Exception of type ${ex.javaClass.name} on executing getVideoStreamsUrlById",
                "getVideoStreamsUrlById",
                ex.stackTrace.joinToString("\n")
            )
        }
    }

    override fun listAll(
        source: ExternalSource,
        pager: PagerData
    ): List<ExternalVideoDescriptionItem> {
        try {
            val scriptCommand = ScriptCommand(source.scripts.listAll)
            // The pager is passed straight to the script, so a page with count 20 and skip 40 asks
            // the script for items 41 to 60.
            val commandParameters = mapOf(
                "count" to pager.count,
                "skip" to pager.skip
            )

            val result = engine.executeDynamicScript(scriptCommand, commandParameters)

            if (result is SuccessExecutionResult) {
                val resultsJson = result.resultContext.getJSONArray("results")
                val results = resultsJson.toList().cast<JSONObject>().map {
                    parseVideoDescriptionItem(it)
                }
                // An empty `results` array yields an empty list rather than an error.
                return results
            } else if (result is ErrorExecutionResult) {
                throw ExternalSourceHandlingException(
                    "Error on getting list",
                    "getVideoStreamsUrlById",
                    "${result.failedCommand} : ${result.errorMessage}"
                )
            } else {
                throw NotImplementedError("Unexpected result from executeDynamicScript")
            }

        } catch (eeh: ExternalSourceHandlingException) {
            throw eeh

        } catch (ex: Exception) {
            throw ExternalSourceHandlingException(
                ex.message
                    ?: "Exception of type ${ex.javaClass.name} on executing searchByQuery",
                "searchByQuery",
                ex.stackTrace.joinToString("\n")
            )
        }
    }

    override fun searchByQuery(
        source: ExternalSource,
        query: String,
        pager: PagerData
    ): List<ExternalVideoDescriptionItem> {
        try {
            val scriptCommand = ScriptCommand(source.scripts.searchByKeyword)
            val commandParameters = mapOf(
                "query" to query,
                "count" to pager.count,
                "skip" to pager.skip
            )

            val result = engine.executeDynamicScript(scriptCommand, commandParameters)

            if (result is SuccessExecutionResult) {
                // Warnings are only looked at for a successful run, and they are logged without
                // stopping the search.
                result.warnings.forEach {
                    logger.info("Warning on execute search script: $it")
                }

                // A successful run whose context has no `results` array throws, and that failure
                // is wrapped by the general handler.
                val resultsJson = result.resultContext.getJSONArray("results")
                val results = resultsJson.toList().cast<JSONObject>().map {
                    parseVideoDescriptionItem(it)
                }
                return results
            } else if (result is ErrorExecutionResult) {
                throw ExternalSourceHandlingException(
                    "Error on getting search results by '$query'",
                    "getVideoStreamsUrlById",
                    "${result.failedCommand} : ${result.errorMessage}"
                )
            } else {
                throw NotImplementedError("Unexpected result from executeDynamicScript")
            }

        } catch (eeh: ExternalSourceHandlingException) {
            throw eeh

        } catch (ex: Exception) {
            throw ExternalSourceHandlingException(
                ex.message
                    ?: "Exception of type ${ex.javaClass.name} on executing searchByQuery",
                "searchByQuery",
                ex.stackTrace.joinToString("\n")
            )
        }
    }
}
