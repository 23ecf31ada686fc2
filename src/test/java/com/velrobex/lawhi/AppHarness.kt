package com.velrobex.lawhi

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Launches MainActivity over the app Robolectric creates, with its real view model. The screen is
 * 320dp wide: from 360dp up, Robolectric never idles once an AlertDialog holds a text field.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
abstract class AppHarness {
    @get:Rule
    val rule = createEmptyComposeRule()
    val app: LawhiApplication get() = ApplicationProvider.getApplicationContext()
    lateinit var model: LawhiViewModel
    private var scenario: ActivityScenario<MainActivity>? = null
    val state get() = model.state.value

    fun launch(name: String? = "سالم") {
        name?.let(app.profileStore::create)
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { model = ViewModelProvider(it)[LawhiViewModel::class.java] }
        waitFor { state.ready }
    }

    @After
    fun close() {
        scenario?.close()
    }

    /** State set on the main looper after an IO load needs the looper run between checks. */
    fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    fun waitText(text: String, substring: Boolean = false) =
        waitFor { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun waitTag(tag: String) = waitFor { rule.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    fun click(text: String) {
        waitText(text)
        rule.onNodeWithText(text).performClick()
    }

    fun clickTag(tag: String) {
        waitTag(tag)
        rule.onNodeWithTag(tag).performClick()
    }

    /** Runs [action] and waits for the reader's next page request, which must land on [page]. */
    fun opens(page: Int, action: () -> Unit) {
        val request = state.pagerRequest
        action()
        waitFor { state.pagerRequest > request }
        assertEquals(page, state.pageNumber)
    }
}
