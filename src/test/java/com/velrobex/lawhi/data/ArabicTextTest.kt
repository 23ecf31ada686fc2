/*
 * Pins down Arabic normalisation used for search: fold, searchKey and warshRuns.
 */
package com.velrobex.lawhi.data

import org.junit.Assert.assertEquals
import org.junit.Test

class ArabicTextTest {
    @Test
    fun fold() {
        // Hamza and wasla forms of alef collapse to plain alef, and hamza on waw or yaa to the
        // bare letter.
        assertEquals("اااا و ي", fold("أإآٱ ؤ ئ"))
        // Diacritics drop, taa marbuta becomes haa and alef maqsura becomes yaa.
        assertEquals("رحمه هدي سما", fold("رَحْمَةٌ هُدًى سَمَاءٌ"))
        assertEquals("الرحمان الصلاه", fold("ٱلرَّحْمَٰنِ ٱلصَّلَوٰةَ"))
        // Digits and punctuation are removed and the remaining words are joined with single
        // spaces.
        assertEquals("قال نعم", fold("قال: ١٢ (نعم)"))
    }

    @Test
    fun searchKey() {
        assertEquals("قل", searchKey("قَالَ"))
    }

    @Test
    fun warshRuns() {
        val text = "قَالَ بِهِ\u06E6 لا قُلْ لا مَلِكِ هُ\u06E5"
        // Two runs are expected: from the start up to the first " لا", and from "مَلِكِ" to the
        // last character.
        assertEquals(listOf(0 until text.indexOf(" لا"), text.indexOf("مَلِكِ")..text.lastIndex), warshRuns(text))
    }
}
