/*
 * Checks MushafWordGeometry.pageFromJson against a valid one-line page document and against copies
 * that each break one rule. Each broken copy must throw IllegalArgumentException whose message
 * contains the paired keyword. The valid one must parse into the expected bounds, line and
 * approximate flags.
 */
package com.velrobex.lawhi.ui

import androidx.compose.ui.geometry.Rect
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MushafWordGeometryTest {
    /**
     * The edit runs on the parsed object before it is serialized again, so each case changes a
     * single field of the base document.
     */
    private fun json(edit: JSONObject.() -> Unit = {}) = JSONObject(
        """{"schemaVersion":1,"coordinateSpace":"source-pixels","page":4,"image":{"width":400,"height":600,"sha256":"${"A".repeat(64)}"},
        "lines":[{"line":3,"top":10,"bottom":50,"baseline":40,"words":[
        {"surah":114,"ayah":1,"word":0,"x0":300,"y0":10,"x1":399,"y1":49},{"surah":114,"ayah":1,"word":1,"x0":200,"y0":10,"x1":200,"y1":49,"approx":true}]}]}"""
    ).apply(edit).toString()

    private fun JSONObject.line() = getJSONArray("lines").getJSONObject(0)
    private fun JSONObject.word(index: Int) = line().getJSONArray("words").getJSONObject(index)

    @Test
    fun rejectsBadGeometry() {
        // An x1 of 400 equals the width and fails while 399 passes. An x1 of 199 below x0 200 is
        // empty while equal values pass, so word corners are inclusive pixels.
        listOf<Pair<String, JSONObject.() -> Unit>>(
            "schema" to { put("schemaVersion", 2) },
            "source pixels" to { put("coordinateSpace", "normalized") },
            "dimensions" to { getJSONObject("image").put("height", 0) },
            "hash" to { getJSONObject("image").put("sha256", "g".repeat(64)) },
            "line band" to { line().put("bottom", 601) },
            "Negative" to { word(0).put("y0", -1) },
            "Out-of-image" to { word(0).put("x1", 400) },
            "Empty" to { word(1).put("x1", 199) },
            "Duplicate" to { word(1).put("word", 0) },
        ).forEach { (message, edit) ->
            val error = assertThrows(IllegalArgumentException::class.java) { MushafWordGeometry.pageFromJson(json(edit)) }
            // The keyword also serves as the failure message, and the match is case-sensitive.
            assertTrue(message, error.message!!.contains(message))
        }
    }

    @Test
    fun parsesGoodPage() {
        val page = MushafWordGeometry.pageFromJson(json())
        // The document's uppercase hash must match a lowercase one.
        assertTrue(page.matches(400, 600, "a".repeat(64)))
        // The inclusive corners 399 and 49 become exclusive edges 400 and 50.
        assertEquals(Rect(300f, 10f, 400f, 50f), page.box(114, 1, 0)!!.bounds)
        assertEquals(listOf(false, true), page.lines.single().words.map { it.approximate })
        // A word takes its line number from the enclosing line entry.
        assertEquals(3, page.box(114, 1, 1)!!.line)
    }
}
