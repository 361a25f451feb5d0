/*
 * Sends GET or POST requests through HttpURLConnection and turns each reply into a FetchResponse.
 * fetch picks doGet or doPost by verb. Both copy the request headers onto a fresh connection and
 * pass it to toResponse, which reads the status, URL, body and headers and disconnects afterwards.
 */
package com.bravebex.infrastructure.network

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class GeneralFetcher : IFetcher {
    /**
     * No request method is set, so the connection uses HttpURLConnection's default of GET.
     */
    private fun doGet(request: FetchRequest): FetchResponse {
        val url = URL(request.url)
        val connection = url.openConnection() as HttpURLConnection
        request.headers?.forEach { (key, value) ->
            connection.setRequestProperty(key, value)
        }
        return toResponse(connection, request)
    }

    private fun doPost(request: FetchRequest): FetchResponse {
        val url = URL(request.url)
        val connection = url.openConnection() as HttpURLConnection

        connection.requestMethod = "POST"
        connection.doInput = true
        connection.doOutput = true
        connection.useCaches = false

        request.headers?.forEach { (key, value) ->
            connection.setRequestProperty(key, value)
        }
        // The body is written only when present, and the writer is closed before toResponse reads
        // the reply.
        request.body?.let { body ->
            val writer = OutputStreamWriter(connection.getOutputStream())
            writer.write(body)
            writer.flush()
            writer.close()
        }

        return toResponse(connection, request)
    }

    override fun fetch(request: FetchRequest): FetchResponse {
        // The verb is matched ignoring case, so "post" goes to doPost, while any other verb, such
        // as PUT, throws IllegalArgumentException.
        return when {
            "GET" == request.verb.toUpperCase() -> doGet(request)
            "POST" == request.verb.toUpperCase() -> doPost(request)
            else -> throw IllegalArgumentException("Only GET and POST requests are supported now")
        }
    }

    @Throws(IOException::class)
    private fun toResponse(connection: HttpURLConnection, request: FetchRequest): FetchResponse {
        try {
            // getResponseCode sends the request if it has not been sent yet. For a status of 400
            // or more, getInputStream throws IOException, which passes through the finally block.
            val statusCode = connection.getResponseCode()
            val url = connection.getURL().toString()
            val responseText = readResponseText(connection)
            val headers = HashMap<String, List<String>>()
            // Each header keeps all its values, copied into a new list, and the null key is stored
            // as the empty-string key.
            connection.headerFields.keys.forEach { key ->
                // the status line is reported under a null key
                connection.headerFields[key]?.let { headers[key ?: ""] = it.toList() }
            }
            return FetchResponse(request, responseText, statusCode, headers, url)
        } finally {
            connection.disconnect()
        }
    }

    @Throws(IOException::class)
    private fun readResponseText(connection: HttpURLConnection): String {
        val result = StringBuilder()
        val inputStream = connection.getInputStream()
        val bis = BufferedInputStream(inputStream)
        // Takes everything after the last "charset=" in Content-Type, so "text/html;
        // charset=ISO-8859-1" gives "ISO-8859-1". With no Content-Type or no charset, it falls
        // back to UTF-8.
        val charset = connection.getContentType()
            ?.takeIf { it.contains("charset=") }
            ?.substringAfterLast("charset=") ?: "UTF-8"
        bis.use {
            val reader = BufferedReader(InputStreamReader(it, charset))
            var line: String? = ""
            do {
                line = reader.readLine()
                if (line != null) {
                    result.append(line)
                    // Each line, the last one included, ends with the system line separator,
                    // because readLine strips the original terminators.
                    result.appendln()
                }
            } while (line != null)
        }

        return result.toString()
    }
}
