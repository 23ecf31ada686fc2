/*
 * Tests the pure matching helpers of the repository on short word lists. Arabic examples check
 * that diacritics are ignored and that words must match in order. A filler list of "w" words gives
 * predictable positions for the range and highlight cases.
 */
package com.velrobex.lawhi.data

import org.junit.Assert.assertEquals
import org.junit.Test

class ContentRepositoryTest {
    private val falaq = listOf("قُلْ", "أَعُوذُ", "بِرَبِّ", "ٱلْفَلَقِ")
    private val filler = List(20) { "w" }

    @Test
    fun keywordMatchIndices() {
        // Query words must match consecutive words in order; a query longer than the matching
        // stretch gives no indices.
        assertEquals(setOf(0, 1), keywordMatchIndices(falaq, "قل أعوذ"))
        assertEquals(emptySet<Int>(), keywordMatchIndices(falaq, "أعوذ برب الناس"))
        assertEquals(setOf(0), keywordMatchIndices(listOf("مَٰلِكِ", "يَوْمِ"), "ملك"))
        assertEquals(setOf(0, 1), keywordMatchIndices(listOf("وَمِن", "شَرِّ", "غَاسِقٍ"), "من شر"))
        assertEquals(setOf(0, 1), keywordMatchIndices(listOf("قَالَ", "رَبُّكُمْ"), "قال رب"))
        // Reversing the order of the query words gives no match.
        assertEquals(emptySet<Int>(), keywordMatchIndices(listOf("رَبُّكُمْ", "قَالَ"), "رب قال"))
    }

    @Test
    fun trustedRange() {
        val words = filler.take(5)
        // With 5 words and 6 as the last argument, a null range or 0..6 gives nothing, while 3..8
        // keeps indices 3 and 4.
        assertEquals(emptySet<Int>(), trustedRange(null, words, 6))
        assertEquals(emptySet<Int>(), trustedRange(0..6, words, 6))
        assertEquals(setOf(3, 4), trustedRange(3..8, words, 6))
    }

    @Test
    fun mutashabihHighlightIndices() {
        val words = filler.take(12)
        // A keyword that matches selects indices 0 to 10 and leaves 11 in the second set; the
        // non-matching keyword "x" with two ranges gives {0, 1, 2} and {3}.
        assertEquals(MutashabihSelection((0..10).toSet(), setOf(11)), mutashabihHighlightIndices(6, 2, 47, words, "w", 0..1))
        assertEquals(MutashabihSelection(setOf(0, 1, 2), setOf(3)), mutashabihHighlightIndices(6, 2, 47, words, "x", 0..2, 2..3))
        // On the al-Falaq words, "قل أعوذ" gives indices 0 and 1 with an empty second set.
        assertEquals(MutashabihSelection(setOf(0, 1), emptySet()), mutashabihHighlightIndices(1, 113, 1, falaq, "قل أعوذ", 0..6))
    }

    @Test
    fun rasmHighlightIndices() {
        val words = listOf("ٱهْدِنَا", "ٱلصِّرَٰطَ")
        assertEquals(setOf(13, 14), rasmHighlightIndices(4, 2, 32, filler, "w"))
        // The same word lists with range 0..0 give index 0, while 0..3 gives index 1.
        assertEquals(setOf(0), rasmHighlightIndices(5, 1, 6, words, "الصراط", 0..0))
        assertEquals(setOf(1), rasmHighlightIndices(5, 1, 6, words, "الصراط", 0..3))
    }
}
