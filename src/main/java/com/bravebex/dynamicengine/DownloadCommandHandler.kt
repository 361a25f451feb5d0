/*
 * Lets a dynamic script fetch a URL through the shared IFetcher and read the reply as JSON.
 * canHandle accepts only a download command that has a url. handle turns the command object into a
 * FetchRequest, runs it on the calling thread and packs any fetch failure into the answer instead
 * of throwing.
 */
package com.bravebex.dynamicengine

import com.bravebex.infrastructure.network.FetchRequest
import com.bravebex.infrastructure.network.IFetcher
import org.json.JSONObject

/**
 * Handles {command: "download", url, method?, body?, headers?: {name: value}}. Answers
 * {status, content, url, headers: {name: first value}}; a failed fetch answers {status: -1, error}.
 */
class DownloadCommandHandler(private val fetcher: IFetcher) : IDynamicScriptCommandHandler {
    override fun canHandle(command: JSONObject): Boolean =
            command.optString("command") == "download" && command.has("url")

    override fun handle(command: JSONObject): JSONObject {
        val headers = HashMap<String, String>()
        command.optJSONObject("headers")?.let { json -> json.keys().forEach { headers[it] = json.getString(it) } }
        // method defaults to GET, and body stays null unless the key is present.
        val request = FetchRequest(command.optString("method", "GET"), command.getString("url"),
                if (command.has("body")) command.getString("body") else null, headers)
        val answer = JSONObject()
        try {
            val response = fetcher.fetch(request)
            val responseHeaders = JSONObject()
            // the status line comes under a null name and is left out
            response.responseHeaders?.forEach { (key, values) ->
                if (key != null) values?.firstOrNull()?.let { responseHeaders.put(key, it) }
            }
            answer.put("status", response.responseStatus)
            answer.put("content", response.responseText)
            // Falls back to the requested URL when the response has no final URL.
            answer.put("url", response.responseFilnalUrl ?: request.url)
            answer.put("headers", responseHeaders)
        } catch (e: Exception) {
            // Keys already put before the failure stay in the answer, and status is overwritten
            // with -1.
            answer.put("status", -1)
            // Falls back to the class name, so error is set even for an exception with no message.
            answer.put("error", e.message ?: e.javaClass.name)
        }
        return answer
    }
}
