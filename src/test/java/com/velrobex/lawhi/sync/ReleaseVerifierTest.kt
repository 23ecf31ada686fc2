/*
 * Checks ReleaseVerifier.install on a database written into its temp file. A wrong hash or a
 * declared version that differs from the file makes it throw IOException, delete the temp file and
 * leave the active database and the missing previous copy unchanged. A good release becomes
 * active, and the old one is kept as previous.
 */
package com.velrobex.lawhi.sync

import androidx.test.core.app.ApplicationProvider
import com.velrobex.lawhi.LawhiApplication
import com.velrobex.lawhi.data.ContentDatabase
import com.velrobex.lawhi.data.releaseOf
import com.velrobex.lawhi.data.writeRelease
import com.velrobex.lawhi.ui.sha256Hex
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReleaseVerifierTest {
    private val database = ContentDatabase(ApplicationProvider.getApplicationContext<LawhiApplication>())
    private val verifier = ReleaseVerifier(database)

    @Test
    fun refusesBadHashOrVersion() {
        val active = database.activeFile.readBytes()
        // The first case declares the written release 2 but passes a fixed string instead of the
        // file's digest, and the second passes the real digest but declares release 3.
        for ((declared, hash) in listOf<Pair<Int, (ByteArray) -> String>>(2 to { "0".repeat(64) }, 3 to ::sha256Hex)) {
            val file = verifier.tempFile().also { writeRelease(it, 2) }
            assertThrows(IOException::class.java) { verifier.install(file, declared, hash(file.readBytes())) }
            assertFalse(file.exists())
            assertArrayEquals(active, database.activeFile.readBytes())
            assertFalse(database.previousFile.exists())
        }
    }

    @Test
    fun installsGoodReleaseKeepingPrevious() {
        val file = verifier.tempFile().also { writeRelease(it, 2) }
        // The hash is given in uppercase, so hex case must not matter.
        verifier.install(file, 2, sha256Hex(file.readBytes()).uppercase())
        assertEquals("2", releaseOf(database.activeFile))
        assertEquals("1", releaseOf(database.previousFile))
        assertFalse(file.exists())
    }
}
