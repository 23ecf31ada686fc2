/*
 * Sends JSON requests and streams file downloads against one base URL using HttpURLConnection.
 * post and get both go through request, which writes an optional body, checks the status and
 * returns raw bytes that they parse as a JSON object. download shares the same connection setup
 * but copies the body straight to a file. Any status outside 200 to 299 becomes an ApiException
 * from apiError, and every connection is disconnected afterwards.
 */
package com.velrobex.lawhi.sync

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class ApiClient(private val baseUrl: String) {

    fun post(path: String, payload: JSONObject, bearer: String? = null): JSONObject {
        val body = payload.toString().toByteArray(Charsets.UTF_8)
        val response = request("POST", path, body = body, bearer = bearer)
        return JSONObject(String(response, Charsets.UTF_8))
    }

    fun get(path: String, bearer: String): JSONObject {
        val response = request("GET", path, bearer = bearer)
        return JSONObject(String(response, Charsets.UTF_8))
    }

    fun download(path: String, bearer: String, destination: File) {
        val connection = connection(path, "GET", bearer)
        try {
            val status = connection.responseCode
            // The status is checked before the file is opened, so a failed response leaves the
            // destination untouched.
            if (status !in 200..299) throw apiError(connection)
            BufferedOutputStream(FileOutputStream(destination), DEFAULT_BUFFER_SIZE).use { out ->
                BufferedInputStream(connection.inputStream, DEFAULT_BUFFER_SIZE).use { input ->
                    input.copyTo(out)
                }
            }
        } finally {
            connection.disconnect()
        }
    }

    private fun request(
        method: String,
        path: String,
        body: ByteArray? = null,
        bearer: String? = null
    ): ByteArray {
        val connection = connection(path, method, bearer)
        return try {
            // Only post passes a body, so get requests never enable output.
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body) }
            }
            // Reading the status code completes the request; a non-2xx code sends the error body
            // to apiError instead of reading inputStream.
            val status = connection.responseCode
            if (status !in 200..299) throw apiError(connection)
            connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }

    private fun connection(path: String, method: String, bearer: String?): HttpURLConnection {
        val normalizedPath = if (path.startsWith("/")) path else "/$path"
        val base = URL(baseUrl)
        val url = if (normalizedPath.startsWith("/api/")) {
            // /api/ paths are resolved against the host root rather than the base URL's path.
            URL(base.protocol, base.host, base.port, normalizedPath)
        } else {
            URL(baseUrl.trimEnd('/') + normalizedPath)
        }
        return (url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // Timeouts are in milliseconds: 15 seconds to connect and 90 seconds between reads.
            connectTimeout = 15_000
            readTimeout = 90_000
            useCaches = false
            setRequestProperty("Accept", "application/json, application/zip")
            if (bearer != null) setRequestProperty("Authorization", "Bearer $bearer")
        }
    }

    private fun apiError(connection: HttpURLConnection): ApiException {
        val message = connection.errorStream?.use { stream ->
            String(stream.readBytes(), Charsets.UTF_8)
        }
        // A missing error stream or a non-JSON body makes parsing throw and yields null, so the
        // fixed message with the status code is used; a blank message field falls back the same
        // way.
        val serverMessage = runCatching { JSONObject(message.orEmpty()).optString("message") }.getOrNull()
        return ApiException(
            connection.responseCode,
            serverMessage?.takeIf { it.isNotBlank() }
                ?: "تعذر الاتصال بالخادم (${connection.responseCode})"
        )
    }
}
