/*
 * Accepts a downloaded release only if its SHA-256 matches the announced hash and its own metadata
 * table reports the announced version. It then swaps the file in as the active database and keeps
 * the current one as the previous file. The swap runs under a lock on the ContentDatabase
 * instance. The temp file is deleted in every case, whether a check fails or the rename succeeds.
 */
package com.velrobex.lawhi.sync

import android.database.sqlite.SQLiteDatabase
import com.velrobex.lawhi.data.ContentDatabase
import java.io.File
import java.io.IOException
import java.security.DigestInputStream
import java.security.MessageDigest

/** Checks a downloaded release and installs it as the active database, keeping the old one. */
class ReleaseVerifier(private val database: ContentDatabase) {

    /**
     * The file is created beside the active database so the later renameTo stays within one
     * directory.
     */
    fun tempFile(): File = File.createTempFile("release", ".tmp", database.contentDirectory())

    /** Throws IOException when [file] fails a check; [file] is gone afterwards either way. */
    fun install(file: File, version: Int, sha256: String) {
        try {
            // The comparison ignores case, so an announced hash in upper-case hex matches the
            // lower-case hex computed below.
            if (!sha256(file).equals(sha256, ignoreCase = true)) throw IOException("بصمة الإصدار لا تطابق المعلنة")
            // Any failure to open or query the file, such as a non-SQLite file or a missing
            // metadata table, becomes null and fails the check below.
            val found = runCatching {
                SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS).use { db ->
                    db.rawQuery("SELECT value FROM metadata WHERE key=?", arrayOf("release_version")).use {
                        if (it.moveToFirst()) it.getString(0).toIntOrNull() else null
                    }
                }
            }.getOrNull()
            // Example: announced version 2 with a file whose metadata holds "2" passes, while "1",
            // a non-number or no row throws.
            if (found != version) throw IOException("الإصدار المنزَّل لا يُفتح أو لا يطابق رقمه المعلن")
            // Same lock as ensureInstalled, so the two swaps never interleave.
            synchronized(database) {
                // The previous file is cleared first so the active file can be renamed onto its
                // name.
                database.previousFile.delete()
                if (!(database.activeFile.renameTo(database.previousFile) && file.renameTo(database.activeFile))) {
                    throw IOException("تعذر تثبيت إصدار المحتوى")
                }
            }
        } finally {
            // After a successful rename the temp path no longer exists, so this only removes a
            // file that failed a check.
            file.delete()
        }
    }

    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        DigestInputStream(file.inputStream(), digest).use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            // The loop body is empty because each read through DigestInputStream already feeds the
            // digest.
            while (input.read(buffer) >= 0) {}
        }
        // Each byte becomes two lower-case hex digits, so a SHA-256 gives 64 characters; byte
        // 0x0a, for example, becomes "0a".
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
