/*
 * Exercises the Mushaf reader through the UI: text pages and swipes, word highlights and their
 * cards, the image page with markers, zoom, the index, and the navigation dialog. Helpers locate a
 * word in the text layout to tap it or read its span style. Jumps are asserted through opens()
 * from AppHarness, which waits for the next pager request. Page numbers refer to the 4-page seed
 * bundle.
 */
package com.velrobex.lawhi

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextDecoration
import com.velrobex.lawhi.ui.MushafMarkerKind
import com.velrobex.lawhi.ui.loadMushafPageVisual
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class ReaderTest : AppHarness() {
    /**
     * Taps inside a word of a text node instead of the node's centre, which could land on another
     * word.
     */
    private fun tapWord(word: String) {
        val node = rule.onNode(hasText(word, substring = true))
        val text = node.fetchSemanticsNode().config[SemanticsProperties.Text].first().text
        val layouts = mutableListOf<TextLayoutResult>()
        node.performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        // Index + 1 takes the word's second character, whose box lies inside the word; e.g. a word
        // starting at index 0 uses character 1.
        val box = layouts.first().getBoundingBox(text.indexOf(word) + 1)
        // The bounding box is in the node's own coordinates, which performTouchInput also uses.
        node.performTouchInput { click(box.center) }
    }

    /**
     * single() requires exactly one span covering exactly this word, so an absent or duplicated
     * span fails the test.
     */
    private fun styleOf(word: String) = rule.onNode(hasText(word, substring = true)).fetchSemanticsNode()
        .config[SemanticsProperties.Text].first().let { text -> text.spanStyles.single { text.substring(it.start, it.end) == word }.item }

    /**
     * hasText without substring counts only nodes whose whole text equals the argument.
     */
    private fun count(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    @Test
    fun readerShowsPagesAndFollowsSwipes() {
        launch()
        waitText("صفحة 1 من 4  ·  الجزء 1")
        waitText("حزمة عرض تقنية: النص التجريبي ليس مادة للنشر")
        waitText("بِسْمِ", substring = true)
        waitText("مَٰلِكِ يَوْمِ الدِّينِ ﴿3﴾", substring = true)
        // The surah name appears twice on page 1.
        assertEquals(2, count("سورة الفاتحة"))
        assertEquals(TextDecoration.Underline, styleOf("مَٰلِكِ").textDecoration)
        // A swipe to the right moves forward a page, and a swipe to the left moves back.
        rule.onNodeWithTag("mushaf_pager").performTouchInput { swipeRight() }
        waitFor { state.pageNumber == 2 }
        // Page 2 has no layout in the seed, so it shows a placeholder text.
        waitText("لم يُخطط لهذه الصفحة بعد")
        rule.onNodeWithTag("mushaf_pager").performTouchInput { swipeRight() }
        waitFor { state.pageNumber == 3 }
        waitText("سورة الفلق")
        // Two highlighted words on page 3 carry different background colours.
        assertNotEquals(styleOf("قُلْ").background, styleOf("الْفَلَقِ ﴿1﴾").background)
        rule.onNodeWithTag("mushaf_pager").performTouchInput { swipeLeft() }
        waitFor { state.pageNumber == 2 }
    }

    @Test
    fun imagePageShowsMarkersAndOpensTheirCards() {
        launch()
        // Page 4 is rendered as an image with overlaid markers instead of laid-out text.
        opens(4) { model.openPage(4) }
        waitTag("mushaf_page_image")
        listOf("مشترك", "اختلاف", "رسم وضبط").forEach { waitText(it) }
        // Markers are listed as group id and kind in the order loadMushafPageVisual returns them
        // for this page.
        assertEquals(
            listOf(1 to MushafMarkerKind.MUTASHABIH_COMMON, 1 to MushafMarkerKind.MUTASHABIH_DIFFERENCE, 4 to MushafMarkerKind.RASM_DABT, 2 to MushafMarkerKind.MUTASHABIH_COMMON),
            loadMushafPageVisual(app, state.page!!).markers.map { it.groupId to it.kind },
        )
        // The tap is at 70% of the width and 41% of the height, which falls on a marker of group
        // 1; only that group's card opens.
        rule.onNodeWithTag("mushaf_page_image").performTouchInput { click(Offset(width * 0.7f, height * 0.41f)) }
        waitText("قُلْ أَعُوذُ بِرَبِّ")
        assertEquals(listOf(1), state.cards.map { it.groupId })
    }

    @Test
    fun zoomScalesThePage() {
        launch()
        waitTag("mushaf_page")
        // The unzoomed width is read before zooming so the scaled width can be compared against
        // it.
        val width = rule.onNodeWithTag("mushaf_page").fetchSemanticsNode().size.width
        rule.onNodeWithContentDescription("التقريب").performClick()
        waitText("100%")
        // The slider is found by its SetProgress action and set to 2.2, which the label shows as
        // 220%.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(2.2f) }
        waitText("220%")
        // Example: a 300 px page must become 660 px, within 2 px.
        assertEquals(width * 2.2f, rule.onNodeWithTag("mushaf_page").fetchSemanticsNode().size.width.toFloat(), 2f)
    }

    @Test
    fun highlightedWordOpensItsCards() {
        launch()
        waitText("مَٰلِكِ", substring = true)
        // Tapping the underlined word opens the card for its group.
        tapWord("مَٰلِكِ")
        waitText("مَٰلِكِ ومَلِكِ")
        listOf("الحكم: محذوف", "المذكور في المسألة: 2 · المسجل فعليًا: 2", "ملاحظة", "بلا ألف في الرسم والقراءة").forEach { waitText(it) }
        // The card's button opens matn 2 at the chapter tied to this entry.
        click("افتح المتن عند الباب")
        waitFor { state.selectedMatn?.summary?.id == 2 }
        waitText("باب حذف الألف")
        clickTag("nav_reader")
        waitText("مَٰلِكِ", substring = true)
        tapWord("مَٰلِكِ")
        // A reference in the card leads to surah 114, ayah 2, on page 4.
        opens(4) { click("سورة الناس، الآية 2 · صفحة 4") }
    }

    @Test
    fun indexOpensSurahAndJuzPages() {
        launch()
        clickTag("open_navigation")
        waitTag("mushaf_index")
        rule.onNodeWithContentDescription("إغلاق الفهرس").performClick()
        // Closing the index removes every node with its title.
        waitFor { count("الفهرس") == 0 }
        clickTag("open_navigation")
        opens(4) { click("الناس") }
        clickTag("open_navigation")
        click("الأجزاء")
        // Juz 30 starts on page 3 in the seed.
        opens(3) { click("الجزء 30") }
        clickTag("open_navigation")
        rule.onNodeWithContentDescription("الانتقال بالرقم").performClick()
        waitText("الانتقال في المصحف")
    }

    @Test
    fun navigationDialogGoesToEachKindOfPlace() {
        launch()
        clickTag("open_navigation")
        rule.onNodeWithContentDescription("الانتقال بالرقم").performClick()
        waitText("الانتقال في المصحف")
        // The dialog's first text field receives 9; confirming lands on page 4.
        rule.onNode(hasSetTextAction()).performTextInput("9")
        opens(4) { rule.onNodeWithText("انتقل").performClick() }
        // Each call passes one kind of target by position: the first pair of arguments leads to
        // page 3, the fourth argument to page 1, the fifth to page 3 and the sixth to page 4.
        opens(3) { model.navigate(113, 3, null, null, null, null) }
        opens(1) { model.navigate(null, null, null, 1, null, null) }
        opens(3) { model.navigate(null, null, null, null, 60, null) }
        opens(4) { model.navigate(null, null, null, null, null, "الناس") }
        // A value in the fourth argument that does not exist in the seed opens no page and shows a
        // not-found notice instead.
        model.navigate(null, null, null, 5, null, null)
        waitText("لم يُعثر على الموضع في الحزمة الحالية")
    }
}
