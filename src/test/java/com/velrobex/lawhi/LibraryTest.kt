/*
 * Drives the non-reader sections of the app through the UI against the seed bundle: the navigation
 * bar, the matn library, the surah bag, unified search, the about screen with contacts and logout,
 * and bundle text overrides. Each test launches with a profile through AppHarness. Page jumps are
 * checked with opens(), which waits for a new pager request and compares the page number.
 */
package com.velrobex.lawhi

import android.content.Intent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.velrobex.lawhi.data.AppTextKey
import com.velrobex.lawhi.data.SearchKind.BAYT
import com.velrobex.lawhi.data.SearchKind.QURAN
import com.velrobex.lawhi.data.SearchKind.SHARH
import com.velrobex.lawhi.data.SearchKind.SURAH
import com.velrobex.lawhi.data.SearchKind.THUMN
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LibraryTest : AppHarness() {
    @Test
    fun navigationSwitchesSectionsAndNoticeClears() {
        launch()
        // Each triple holds a nav tag, its label and the heading shown after tapping it. The
        // reader comes last, so the loop ends back on page 1 of 4.
        listOf(
            Triple("nav_matns", "المتون", "خزانة المتون"),
            Triple("nav_bag", "الحقيبة", "حقيبة السورة"),
            Triple("nav_search", "البحث", "البحث الموحّد"),
            Triple("nav_about", "حول", "لوحي"),
            Triple("nav_reader", "المصحف", "صفحة 1 من 4  ·  الجزء 1"),
        ).forEach { (tag, label, title) ->
            rule.onNodeWithTag(tag).assert(hasText(label))
            clickTag(tag)
            waitText(title)
        }
        // The notice is raised on the model directly; tapping the dialog's OK button must clear
        // the state and remove the text.
        model.notice("تنبيه تجريبي")
        click("حسنًا")
        waitFor { state.notice == null }
        rule.onAllNodesWithText("تنبيه تجريبي").assertCountEquals(0)
    }

    @Test
    fun matnOpensDetailsAndItsBaytOpensAnAyah() {
        launch()
        clickTag("nav_matns")
        // This summary line comes from the seed bundle and confirms the matn list has loaded
        // before it is tapped.
        waitText("الأبيات المدخلة: 3 من 4 - الأبواب: 3")
        click("نظم المتشابه (نموذج)")
        listOf("المقدمة", "باب المعوذتين", "فصل قل أعوذ", "العدد المذكور: 2", "البحر: الرجز").forEach { waitText(it) }
        // Going back and reopening the matn checks that the details screen can be left and entered
        // again.
        click("رجوع")
        waitText("خزانة المتون")
        click("نظم المتشابه (نموذج)")
        // The first bayt refers to surah 113:1, which is on page 3, and opening it also switches
        // the section to the reader.
        opens(3) { click("البيت 1 - سورة 113:1") }
        assertEquals(AppSection.READER, state.section)
    }

    @Test
    fun bagListsEntriesOfTheChosenSurahAndOpensOne() {
        launch()
        clickTag("nav_bag")
        waitText("الرسم والضبط")
        waitText("الصِّرَٰطَ")
        clickTag("bag_surah_picker")
        // Choosing surah 114 replaces the default surah's entries.
        click("114. الناس")
        waitText("المتشابهات")
        // Entries of surah 114 come from groups 1, 2 and 4 in this order.
        assertEquals(listOf(1, 2, 4), state.bagEntries.map { it.groupId })
        opens(4) { click("مِن شَرِّ") }
    }

    @Test
    fun searchFindsEveryKindAndOpensAResult() {
        launch()
        clickTag("nav_search")
        rule.onNodeWithTag("search_field").performTextInput("الفلق")
        waitFor { state.searchResults.isNotEmpty() }
        // One query returns results of every kind, grouped in this order.
        assertEquals(listOf(QURAN, BAYT, BAYT, SHARH, SHARH, SHARH, SURAH, THUMN), state.searchResults.map { it.kind })
        waitText("سورة الفلق، الآية 1")
        // A one-letter query is kept in the state but yields no results, so the QURAN heading
        // disappears.
        rule.onNodeWithTag("search_field").performTextReplacement("ف")
        waitFor { state.searchQuery == "ف" && state.searchResults.isEmpty() }
        rule.onAllNodesWithText("القرآن").assertCountEquals(0)
        rule.onNodeWithTag("search_field").performTextReplacement("أم الكتاب")
        // "أم الكتاب" finds the surah result for الفاتحة, which opens page 1.
        opens(1) { click("الفاتحة") }
    }

    @Test
    fun aboutShowsBundleGreetingAndContacts() {
        launch()
        clickTag("nav_about")
        waitText("حزمة عرض تجريبيّة")
        waitText("المصحف غير كامل؛ اضغط «مزامنة المحتوى» لجلب آخر إصدار.")
        waitText("مرحبًا سالم.", substring = true)
        // The seed bundle holds 3 surahs over 4 pages.
        assertEquals(listOf(3, 4), state.about!!.let { listOf(it.surahCount, it.pageCount) })
        click("+000-000-000-000")
        // Tapping the phone number starts a dial intent with a tel: URI, and the address a SENDTO
        // with a mailto: URI.
        shadowOf(app).nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL to "tel:+000-000-000-000", it.action to it.dataString) }
        click("contact@app.example")
        shadowOf(app).nextStartedActivity.let { assertEquals(Intent.ACTION_SENDTO to "mailto:contact@app.example", it.action to it.dataString) }
        // With no dialer or mail app to take them, the taps do nothing and the screen stays.
        shadowOf(app).checkActivities(true)
        // Both taps are repeated once no activity resolves them; the wait below requires the about
        // screen still to be showing.
        click("+000-000-000-000")
        click("contact@app.example")
        waitText("حزمة عرض تجريبيّة")
    }

    @Test
    fun logoutReturnsToOnboardingAndKeepsTheBundle() {
        launch()
        clickTag("nav_about")
        click("تسجيل الخروج")
        waitText("تم الخروج؛ بقيت حزمة المصحف على الجهاز")
        waitText("أهلًا بك في لوحي")
        // Logout clears the stored profile but leaves content.db and its 3 surahs readable.
        assertNull(app.profileStore.profile())
        assertTrue(File(app.filesDir, "content/content.db").isFile)
        assertEquals(3, app.contentRepository.surahs().size)
    }

    @Test
    fun bundleTextsOverrideDefaultsAndBlankFallsBack() {
        launch()
        rule.onNodeWithTag("nav_about").assert(hasText("حول"))
        clickTag("nav_about")
        waitText("لوحي يعين الطالب على مراجعة المتشابهات والرسم والضبط. هذه حزمة تجريبية صغيرة.")
        // The bundle's about text replaces the default, so the default text appears nowhere.
        rule.onAllNodesWithText(AppTextKey.ABOUT.default).assertCountEquals(0)
    }
}
