/*
 * Sends GET or POST requests through HttpURLConnection and returns the status code, body text and
 * response headers as a FetchResponse, with no connection URL passed. fetch routes by verb to
 * doGet or doPost, which prepare the connection and hand it to toResponse. toResponse disconnects
 * in a finally block whether reading succeeds or throws.
 */
package com.bravebex.infrastructure.network

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class HeaderAwareUrlFetcher : IFetcher {
    private fun doGet(request: FetchRequest): FetchResponse {
        val url = URL(request.url)
        val connection = url.openConnection() as HttpURLConnection
        request.headers?.forEach {
            connection.setRequestProperty(it.key, it.value)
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

        request.headers?.forEach {
            connection.setRequestProperty(it.key, it.value)
        }
        request.body?.let {
            val writer = OutputStreamWriter(connection.getOutputStream())
            writer.write(it)
            writer.flush()
            writer.close()
        }

        return toResponse(connection, request)
    }

    /**
     * Verb matching ignores case, and any verb other than GET or POST throws
     * IllegalArgumentException.
     */
    override fun fetch(request: FetchRequest): FetchResponse {
        return when {
            "GET".equals(request.verb.toUpperCase()) -> doGet(request)
            "POST".equals(request.verb.toUpperCase()) -> doPost(request)
            else -> throw IllegalArgumentException("Only GET and POST requests are supported now")
        }
    }

    @Throws(IOException::class)
    private fun toResponse(connection: HttpURLConnection, request: FetchRequest): FetchResponse {
        try {
            // A status of 400 or more makes getInputStream throw IOException inside
            // readResponseText.
            val statusCode = connection.getResponseCode()
            val responseText = readResponseText(connection)
            val headers = HashMap<String, List<String>>()
            // Header keys are copied as they stand, including the null key HttpURLConnection uses
            // for the status line.
            connection.headerFields.keys.forEach { key ->
                connection.headerFields[key]?.let { headers[key] = it.toList() }
            }
            return FetchResponse(request, responseText, statusCode, headers)
        } finally {
            connection.disconnect()
        }
    }

    @Throws(IOException::class)
    private fun readResponseText(connection: HttpURLConnection): String {
        val result = StringBuilder()
        val inputStream = connection.getInputStream()
        val bis = BufferedInputStream(inputStream)
        bis.use {
            // With no charset argument, bytes are decoded with the platform default charset, not
            // one named in Content-Type.
            val reader = BufferedReader(InputStreamReader(it))
            var line: String? = ""
            do {
                line = reader.readLine()

                // Lines are joined with no separator, so the two-line body "a\nb" comes back as
                // "ab".
                if (line != null) {
                    result.append(line)
                }
            } while (line != null)
        }

        return result.toString()
    }
}
