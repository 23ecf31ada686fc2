/*
 * Feeds markersFor a page-4 geometry of 400 by 600 pixels and a matching page whose tokens carry
 * common-group and rasm-group ids. Common-group words merge into one marker per run of consecutive
 * word numbers on one line. A new line, a missing word number or a change of group starts a new
 * marker. Rasm groups give one marker per word and group, never merged, with an underline height.
 */
package com.velrobex.lawhi.ui

import androidx.compose.ui.geometry.Rect
import com.velrobex.lawhi.data.MushafLine
import com.velrobex.lawhi.data.MushafPage
import com.velrobex.lawhi.data.WordToken
import com.velrobex.lawhi.ui.MushafMarkerKind.MUTASHABIH_COMMON
import com.velrobex.lawhi.ui.MushafMarkerKind.RASM_DABT
import org.junit.Assert.assertEquals
import org.junit.Test

class MushafGeometryPageTest {
    private fun box(word: Int, line: Int, left: Float, top: Float, bottom: Float) =
        MushafWordBox(114, 1, word, line, Rect(left, top, left + 50f, bottom), false)

    private fun token(word: Int, common: List<Int> = emptyList(), rasm: List<Int> = emptyList()) =
        WordToken("w", 13, 114, 1, word, common, emptyList(), rasm)

    /**
     * The second geometry line has no word 4 or 7, so boxes for 3 and 5 and for 6 and 8 sit side
     * by side yet must stay separate markers.
     */
    private val geometry = MushafGeometryPage(4, 400, 600, "a".repeat(64), listOf(
        MushafGeometryLine(1, 100f, 140f, 130f, listOf(box(0, 1, 300f, 100f, 140f), box(1, 1, 250f, 100f, 140f), box(2, 1, 200f, 100f, 140f))),
        MushafGeometryLine(2, 200f, 240f, 230f, listOf(3, 5, 6, 8, 9).mapIndexed { i, word -> box(word, 2, 300f - 50f * i, 200f, 240f) }),
        MushafGeometryLine(3, 560f, 597f, 590f, listOf(box(10, 3, 300f, 560f, 597f), box(11, 3, 250f, 560f, 590f))),
    ))

    private val page = MushafPage(4, 4, null, listOf(
        MushafLine(1, "ayah", words = listOf(token(0, listOf(1)), token(1, listOf(1)), token(2, listOf(1)))),
        MushafLine(2, "ayah", words = listOf(token(3, listOf(1)), token(5, listOf(1)), token(6, listOf(2)), token(7, listOf(2)), token(8, listOf(2)), token(9))),
        MushafLine(3, "ayah", words = listOf(token(10, rasm = listOf(4, 5)), token(11, rasm = listOf(5)))),
    ), isDemo = true)

    @Test
    fun markersMergeRunsAndBreak() {
        val markers = geometry.markersFor(page)
        // The expected underlines equal each box bottom plus four, held at 599 for word 10,
        // divided by the height 600.
        assertEquals(listOf(
            listOf(1, 0, 2, MUTASHABIH_COMMON, null),
            listOf(1, 3, 3, MUTASHABIH_COMMON, null),
            listOf(1, 5, 5, MUTASHABIH_COMMON, null),
            listOf(2, 6, 6, MUTASHABIH_COMMON, null),
            listOf(2, 8, 8, MUTASHABIH_COMMON, null),
            listOf(4, 10, 10, RASM_DABT, 599f / 600),
            listOf(5, 10, 10, RASM_DABT, 599f / 600),
            listOf(5, 11, 11, RASM_DABT, 594f / 600),
        ), markers.map { listOf(it.groupId, it.firstWord, it.lastWord, it.kind, it.normalizedUnderlineY) })
        // Words 0 to 2 span x 200 to 350 and y 100 to 140, and two pixels on each side give 198 to
        // 352 and 98 to 142, divided by width 400 and height 600.
        assertEquals(Rect(198f / 400, 98f / 600, 352f / 400, 142f / 600), markers.first().normalizedBounds)
    }

    @Test
    fun otherPageGivesNoMarkers() {
        // The geometry belongs to page 4, so any other page number yields nothing.
        assertEquals(emptyList<MushafVisualMarker>(), geometry.markersFor(page.copy(number = 3)))
    }
}
