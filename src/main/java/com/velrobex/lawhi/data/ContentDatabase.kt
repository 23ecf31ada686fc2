package com.velrobex.lawhi.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.File

/** Installs the bundled SQLite seed on first launch and opens it read-only afterwards. */
class ContentDatabase(private val context: Context) {
    private val contentDir = File(context.filesDir, "content")
    val activeFile = File(contentDir, "content.db")
    val previousFile = File(contentDir, "content.previous.db")
    private val seedMarker = File(contentDir, "seed.checked")

    private var seedChecked = false

    /**
     * Installs the bundled database when none is active; after an app update, replaces the active
     * database with the bundled one only when it carries a higher release_version, keeping the old
     * copy as [previousFile]. Runs once per instance, then short-circuits.
     */
    @Synchronized
    fun ensureInstalled() {
        if (seedChecked) return
        contentDir.mkdirs()
        val stamp = installStamp()
        if (!activeFile.isFile) {
            installSeed()
            seedMarker.writeText(stamp)
            seedChecked = true
            return
        }
        // A matching stamp means this app install was already checked, so the seed copy and
        // version comparison are skipped until the next update changes lastUpdateTime.
        if (seedMarker.isFile && seedMarker.readText() == stamp) {
            seedChecked = true
            return
        }
        // The bundled copy goes to a temporary file first so it can be opened and its
        // release_version compared without touching the active database.
        val seed = copySeed()
        try {
            // Equal versions keep the active database. An unreadable file counts as version 0, so
            // it never wins.
            if (releaseVersion(seed) > releaseVersion(activeFile)) {
                // Only one older copy is kept: the previous backup is dropped before the active
                // file takes its name.
                previousFile.delete()
                check(activeFile.renameTo(previousFile) && seed.renameTo(activeFile)) {
                    "تعذر تحديث حزمة المحتوى المضمَّنة"
                }
            }
        } finally {
            // After a successful swap the temporary name no longer exists. This only removes a
            // copy that was not installed.
            seed.delete()
            // The marker is written even when the swap failed.
            seedMarker.writeText(stamp)
            seedChecked = true
        }
    }

    /** The package's last update time, or "?" when it can't be read. */
    private fun installStamp(): String = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime.toString()
    }.getOrDefault("?")

    private fun installSeed() {
        val seed = copySeed()
        check(seed.renameTo(activeFile)) { "تعذر تثبيت حزمة المحتوى الابتدائية" }
    }

    private fun copySeed(): File {
        val seed = File(contentDir, "content.seed.tmp")
        context.assets.open("content.db").use { input ->
            seed.outputStream().use { output -> input.copyTo(output) }
        }
        return seed
    }

    /**
     * A missing table, missing row, non-numeric value or unopenable file all give 0.
     */
    private fun releaseVersion(file: File): Int = runCatching {
        SQLiteDatabase.openDatabase(
            file.absolutePath,
            null,
            SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS,
        ).use { db ->
            db.rawQuery("SELECT value FROM metadata WHERE key='release_version'", null).use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0).toIntOrNull() ?: 0 else 0
            }
        }
    }.getOrDefault(0)

    /**
     * Each call opens a new read-only connection and closes it when [block] returns, so neither
     * the database nor its cursors may be kept afterwards.
     */
    fun <T> read(block: (SQLiteDatabase) -> T): T {
        ensureInstalled()
        return SQLiteDatabase.openDatabase(
            activeFile.absolutePath,
            null,
            SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS,
        ).use(block)
    }

    fun contentDirectory(): File {
        contentDir.mkdirs()
        return contentDir
    }
}
