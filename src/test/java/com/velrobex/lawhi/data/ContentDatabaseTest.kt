/*
 * Tests how ContentDatabase installs the bundled seed. Small SQLite files holding only a metadata
 * row stand in for releases. A marker file, seed.checked, records that the seed was checked, and
 * its presence and content decide whether ensureInstalled copies again. When the seed is newer
 * than the active file, the active file is swapped out to previousFile.
 */
package com.velrobex.lawhi.data

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.velrobex.lawhi.LawhiApplication
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

fun writeRelease(file: File, version: Int) {
    // The old file is deleted first so openOrCreateDatabase starts from an empty database.
    file.delete()
    SQLiteDatabase.openOrCreateDatabase(file, null).use {
        it.execSQL("CREATE TABLE metadata(key TEXT, value TEXT)")
        it.execSQL("INSERT INTO metadata VALUES('release_version', ?)", arrayOf(version.toString()))
    }
}

/**
 * Reads release_version from the file; moveToFirst is not checked, so the row must exist.
 */
fun releaseOf(file: File): String = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
    db.rawQuery("SELECT value FROM metadata WHERE key=?", arrayOf("release_version")).use { it.moveToFirst(); it.getString(0) }
}

@RunWith(RobolectricTestRunner::class)
class ContentDatabaseTest {
    private val app = ApplicationProvider.getApplicationContext<LawhiApplication>()
    /**
     * The application has already installed the seed at start, so each test begins from that state
     * before changing files.
     */
    private val database = ContentDatabase(app)
    private val marker = File(app.filesDir, "content/seed.checked")

    @Test
    fun freshInstallFromAssets() {
        // Removing the whole content directory also removes the marker, forcing a full copy from
        // assets.
        database.activeFile.parentFile!!.deleteRecursively()
        database.ensureInstalled()
        assertEquals("1", releaseOf(database.activeFile))
        assertTrue(marker.isFile)
        assertFalse(database.previousFile.exists())
    }

    @Test
    fun sameInstallStampSkips() {
        // With the marker left in place, ensureInstalled does nothing, even though the active file
        // holds version 0.
        writeRelease(database.activeFile, 0)
        val before = database.activeFile.readBytes()
        database.ensureInstalled()
        assertArrayEquals(before, database.activeFile.readBytes())
        assertFalse(database.previousFile.exists())
    }

    @Test
    fun newerSeedSwapsAndKeepsPrevious() {
        writeRelease(database.activeFile, 0)
        // Without the marker, the seed (1) is compared with the active file (0), the seed wins,
        // and 0 moves to previousFile.
        marker.delete()
        database.ensureInstalled()
        assertEquals("1", releaseOf(database.activeFile))
        assertEquals("0", releaseOf(database.previousFile))
        assertTrue(marker.isFile)
    }

    @Test
    fun equalActiveStays() {
        writeRelease(database.activeFile, 1)
        val before = database.activeFile.readBytes()
        // A marker with different content also triggers a check, but an active file at the seed's
        // version is kept and only the marker is rewritten.
        marker.writeText("old")
        database.ensureInstalled()
        assertArrayEquals(before, database.activeFile.readBytes())
        assertFalse(database.previousFile.exists())
        assertNotEquals("old", marker.readText())
    }
}
