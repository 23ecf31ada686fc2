/*
 * Runs ApiClient against a loopback HttpServer that echoes each request's path and Authorization
 * header as JSON, except that paths ending in /denied get a 403 with a JSON message and paths
 * ending in /broken get a 500 with a plain body. The tests cover path resolution, the bearer
 * header, error mapping and downloads that fail.
 */
package com.velrobex.lawhi.sync

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * Port 0 lets the system pick a free port, and the server starts inside apply so the client
     * field, initialized after it, can read the bound port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val (status, body) = when {
                path.endsWith("/denied") -> 403 to """{"message":"ممنوع"}"""
                path.endsWith("/broken") -> 500 to "oops"
                else -> 200 to JSONObject().put("path", path).put("auth", exchange.requestHeaders.getFirst("Authorization") ?: "none").toString()
            }
            val bytes = body.toByteArray()
            // The length must be the UTF-8 byte count, not the character count, because each
            // letter of the Arabic message takes two bytes.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val client = ApiClient("http://127.0.0.1:${server.address.port}/base/v1/")

    @After
    fun stop() = server.stop(0)

    @Test
    fun resolvesPathsAndSendsBearer() {
        // A leading slash replaces the base path, and a call without a token sends no
        // Authorization header.
        val root = client.post("/api/session", JSONObject())
        assertEquals("/api/session", root.getString("path"))
        assertEquals("none", root.getString("auth"))
        val relative = client.get("me", "tok")
        assertEquals("/base/v1/me", relative.getString("path"))
        assertEquals("Bearer tok", relative.getString("auth"))
    }

    @Test
    fun errorsCarryServerMessageOrFallback() {
        assertEquals("ممنوع", assertThrows(ApiException::class.java) { client.get("denied", "tok") }.message)
        // A body that is not JSON yields the fixed fallback text with the status in parentheses.
        val fallback = assertThrows(ApiException::class.java) { client.post("broken", JSONObject()) }
        assertEquals("تعذر الاتصال بالخادم (500)", fallback.message)
        assertEquals(500, fallback.status)
    }

    @Test
    fun failedDownloadLeavesDestination() {
        val destination = File.createTempFile("release", ".db").apply { writeText("old"); deleteOnExit() }
        assertThrows(ApiException::class.java) { client.download("denied", "tok", destination) }
        assertEquals("old", destination.readText())
    }
}
