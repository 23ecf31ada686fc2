/*
 * Checks how AppTexts resolves a key: a bundle value is trimmed, a blank or absent value for
 * NAV_ABOUT or NAV_READER gives the default label, and a blank MATNS_SUBTITLE reads as empty.
 */
package com.velrobex.lawhi.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AppTextsTest {
    @Test
    fun fallbackRules() {
        val texts = AppTexts(mapOf("about" to "  نص  ", "nav_about" to " ", "matns_subtitle" to " "))
        assertEquals("نص", texts[AppTextKey.ABOUT])
        assertEquals("حول", texts[AppTextKey.NAV_ABOUT])
        assertEquals("المصحف", texts[AppTextKey.NAV_READER])
        // visible() returns null for an empty result and the trimmed text otherwise.
        assertEquals("", texts[AppTextKey.MATNS_SUBTITLE])
        assertNull(texts.visible(AppTextKey.MATNS_SUBTITLE))
        assertEquals("نص", texts.visible(AppTextKey.ABOUT))
    }
}
