/*
 * Reads a page's word geometry JSON from the app assets and keeps the result in a map keyed by
 * page number, locked on that map. reviewedPage accepts a page only when matches agrees with the
 * given width, height and hash.
 */
package com.velrobex.lawhi.ui

import android.content.Context

object MushafWordGeometryAssets {
    private val cache = HashMap<Int, MushafGeometryPage?>()

    fun page(context: Context, number: Int): MushafGeometryPage? = synchronized(cache) {
        // A stored null reads the same as a missing key, so a page that failed to load is read
        // again on the next call.
        cache[number]?.let { return@synchronized it }
        // Any failure in opening or parsing becomes null here instead of being thrown.
        val loaded = runCatching {
            context.applicationContext.assets
                .open(MushafWordGeometry.assetPath(number))
                .bufferedReader()
                .use { MushafWordGeometry.pageFromJson(it.readText()) }
        }.getOrNull()
        cache[number] = loaded
        loaded
    }

    fun reviewedPage(
        context: Context,
        number: Int,
        width: Int,
        height: Int,
        sha256: String,
    ): MushafGeometryPage? = page(context, number)?.takeIf {
        it.matches(width, height, sha256)
    }
}
