/*
 * Runs the sync flow against a stub content server started once for the class as a python3
 * process. The server is given port 0, and the port is read from the end of its first output line.
 * That port goes into the lawhi.api system property before any test launches the app. One test
 * covers an install, an up-to-date check and a failure.
 */
package com.velrobex.lawhi

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithTag
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

class SyncTest : AppHarness() {
    companion object {
        private lateinit var server: Process

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ProcessBuilder("python3", "stubs/content_server.py", "--port", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            // The text after the last colon of the first stdout line is taken as the port number.
            val port = server.inputStream.bufferedReader().readLine().substringAfterLast(':')
            System.setProperty("lawhi.api", "http://127.0.0.1:$port/api/v1")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.destroyForcibly()
            System.clearProperty("lawhi.api")
        }
    }

    /**
     * Sends a POSIX signal, such as STOP or CONT, to the server process through the kill command.
     */
    private fun signal(name: String) = ProcessBuilder("kill", "-$name", server.pid().toString()).start().waitFor()

    @Test
    fun syncInstallsNewerReleaseThenIsCurrentThenFails() {
        launch()
        clickTag("nav_about")
        // A stopped server holds the request open, so the running sync can be seen.
        signal("STOP")
        clickTag("sync_content")
        // While the request is held open, the sync button must be disabled.
        rule.onNodeWithTag("sync_content").assertIsNotEnabled()
        signal("CONT")
        waitText("تم اعتماد إصدار المحتوى 2")
        // Release 2 from the server adds a fourth surah.
        assertEquals(listOf(2, 4), state.about!!.let { listOf(it.releaseVersion, it.surahCount) })
        assertEquals(listOf(1, 112, 113, 114), state.surahs.map { it.id })
        // The replaced seed stays behind as content.previous.db.
        assertTrue(File(app.filesDir, "content/content.previous.db").isFile)
        click("حسنًا")
        clickTag("sync_content")
        // A second sync finds version 2 already installed.
        waitText("المحتوى محدّث: الإصدار 2")
        // With the server gone, the next request fails and yields a Failed message that starts
        // with the failure prefix.
        server.destroy()
        server.waitFor()
        click("حسنًا")
        clickTag("sync_content")
        waitText("فشلت المزامنة: ", substring = true)
    }
}
