/*
 * Renders the mushaf index as a full-screen column with a header row, a two-tab row, and either a
 * surah list or a juz list beneath. The screen finds which surah and juz contain currentPage and
 * passes their ids down, so the lists can highlight and, for surahs, scroll to the matching row.
 * Rows are built through IndexRow, which places a number cell, flexible middle content and a page
 * cell side by side. OriginIcon draws a small Canvas emblem whose shapes are all placed as
 * fractions of the canvas size.
 */
package com.velrobex.lawhi.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Dialpad
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.velrobex.lawhi.data.AppTextKey
import com.velrobex.lawhi.data.JuzIndexEntry
import com.velrobex.lawhi.data.SurahIndexEntry

// فهرس المصحف: تبويبان للسور والأجزاء، وزرّ للانتقال برقم. يُميَّز الصف الذي يضمّ الصفحة الحالية.
@Composable
fun MushafIndexScreen(
    surahs: List<SurahIndexEntry>,
    juzs: List<JuzIndexEntry>,
    currentPage: Int,
    onOpenSurah: (Int) -> Unit,
    onOpenPage: (Int) -> Unit,
    onAskNumber: () -> Unit,
    onClose: () -> Unit,
) {
    // Tab 0 is the surah list and 1 is the juz list; rememberSaveable keeps the choice across
    // recreation.
    val tab = rememberSaveable { mutableIntStateOf(0) }
    // Picks the last entry starting at or before currentPage, which relies on surahs being ordered
    // by startPage. For example, with starts 1, 2 and 50 and currentPage 49, the entry starting at
    // page 2 is chosen. An empty list, or a page before every start, gives null.
    val currentSurahId = surahs.lastOrNull { it.startPage <= currentPage }?.id
    // Uses the same last-start-not-after-currentPage rule as the surah lookup, so it likewise
    // assumes juzs is ordered by startPage.
    val currentJuz = juzs.lastOrNull { it.startPage <= currentPage }?.juz
    val texts = LocalAppTexts.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Paper)
            .testTag("mushaf_index"),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onClose) {
                Icon(Icons.Filled.Close, texts.get(AppTextKey.INDEX_CLOSE))
            }
            Text(
                texts.get(AppTextKey.INDEX_TITLE),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                color = Green,
                style = MaterialTheme.typography.titleMedium,
            )
            FilledTonalIconButton(onClick = onAskNumber) {
                Icon(Icons.Outlined.Dialpad, texts.get(AppTextKey.INDEX_GO_BY_NUMBER))
            }
        }
        TabRow(selectedTabIndex = tab.intValue, containerColor = Paper, contentColor = Green) {
            Tab(selected = tab.intValue == 0, onClick = { tab.intValue = 0 }) {
                Text(texts.get(AppTextKey.INDEX_TAB_SURAHS))
            }
            Tab(selected = tab.intValue == 1, onClick = { tab.intValue = 1 }) {
                Text(texts.get(AppTextKey.INDEX_TAB_JUZ))
            }
        }
        // Any tab value other than 0 falls through to the juz list.
        if (tab.intValue == 0) {
            SurahIndexList(surahs, currentSurahId, onOpenSurah)
        } else {
            JuzIndexList(juzs, currentJuz, onOpenPage)
        }
    }
}

@Composable
private fun SurahIndexList(
    surahs: List<SurahIndexEntry>,
    currentSurah: Int?,
    onOpenSurah: (Int) -> Unit,
) {
    val texts = LocalAppTexts.current
    val listState = rememberLazyListState()
    // إن وُجدت السورة الحالية نُمرّر إليها (مع إبقاء عنصرين فوقها ظاهرين) لتظهر مُميَّزة عند فتح الفهرس.
    LaunchedEffect(currentSurah, surahs.size) {
        // indexOfFirst returns -1 when currentSurah is null or not in the list. The check below
        // then skips scrolling, and it also skips the first three rows, which are already visible.
        // For example, index 10 scrolls to item 8.
        val index = surahs.indexOfFirst { it.id == currentSurah }
        if (index > 2) listState.scrollToItem(index - 2)
    }
    LazyColumn(Modifier.fillMaxSize(), state = listState) {
        // A single content object is built per LazyColumn content pass and shared by every item;
        // it receives the current id so each row can decide its highlight.
        val content = SurahIndexItemContent(surahs, currentSurah, onOpenSurah, texts)
        items(
            surahs.size,
            key = SurahIndexKeyLambda({ _, s -> (s as SurahIndexEntry).id }, surahs),
            contentType = SurahIndexTypeLambda(surahs),
        ) { index -> with(content) { Content(index) } }
    }
}

@Composable
private fun JuzIndexList(
    juzs: List<JuzIndexEntry>,
    currentJuz: Int?,
    onOpenPage: (Int) -> Unit,
) {
    val texts = LocalAppTexts.current
    // Unlike the surah list, this list keeps no remembered scroll state and does not jump to the
    // current juz.
    LazyColumn(Modifier.fillMaxSize()) {
        val content = JuzIndexItemContent(juzs, currentJuz, onOpenPage, texts)
        items(
            juzs.size,
            key = JuzIndexItemKey({ _, j -> j.juz }, juzs),
            contentType = JuzIndexItemContentType(juzs),
        ) { index -> content(this, index) }
    }
}

/**
 * Row height is 62dp times fontScale clamped to 1..2. A scale of 1.3 gives 80.6dp, 0.85 stays at
 * 62dp, and 2.5 caps at 124dp. Selected rows get GoldSoft at 55% alpha, while others use
 * CardPaper.
 */
@Composable
internal fun IndexRow(
    number: Int,
    page: Int,
    selected: Boolean,
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    // يتّسع ارتفاع الصف مع حجم الخط (حتى الضعف) كي لا تُقصّ الأرقام.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(62.dp * LocalDensity.current.fontScale.coerceIn(1f, 2f))
            .background(if (selected) GoldSoft.copy(alpha = 0.55f) else CardPaper)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading cell shows the entry number and the trailing cell shows its page, both
        // passed through digits.
        NumberCell(digits(number))
        // weight(1f) gives the caller's content whatever width remains after the two 52dp number
        // cells.
        Row(
            modifier = Modifier.weight(1f).padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
        NumberCell(digits(page))
    }
    // The divider sits outside the Row, so it is not part of the clickable area.
    HorizontalDivider(thickness = 1.dp, color = GreenSoft)
}

@Composable
private fun NumberCell(text: String) {
    // fillMaxHeight stretches the cell to the row's fixed height, so the green band runs the full
    // row.
    Box(
        Modifier
            .fillMaxHeight()
            .width(52.dp)
            .background(GreenSoft),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = Green, style = MaterialTheme.typography.titleMedium)
    }
}

// رمز أصل السورة (مكيّة/مدنية) مرسومًا على لوحة:
// مكيّة = بناءٌ داكن بحزامٍ وبابٍ ذهبيين فوق قاعدة فاتحة / مدنيّة = قبّةٌ خضراء يعلوها عمودٌ ذهبي على بناءٍ فاتح.
@Composable
fun OriginIcon(
    madani: Boolean,
    modifier: Modifier = Modifier,
) {
    val domeGreen = Color(0xFF2E8B57)
    val stone = Color(0xFFF1EBDD)
    val rock = Color(0xFF1B1B1B)
    // Every coordinate below is a fraction of w and h, so the drawing scales with whatever size
    // the canvas ends up with.
    Canvas(modifier.size(30.dp)) {
        val w = size.width
        val h = size.height
        if (madani) {
            // المدنيّة: قاعدة + قبّة + عمودٌ ذهبي تعلوه كرة، وباب.
            drawRect(stone, Offset(w * 0.12f, h * 0.55f), Size(w * 0.76f, h * 0.4f))
            // A thin green band from 0.55h to 0.61h marks the base's top edge, where the dome's
            // flat bottom at 0.58h meets it.
            drawRect(domeGreen.copy(alpha = 0.6f), Offset(w * 0.12f, h * 0.55f), Size(w * 0.76f, h * 0.06f))
            val dome = Path().apply {
                moveTo(w * 0.18f, h * 0.58f)
                // Both control points sit at 0.18h, so the curve's midpoint, and the dome's apex,
                // lands at 0.125·0.58 + 0.75·0.18 + 0.125·0.58 = 0.28h.
                cubicTo(w * 0.18f, h * 0.18f, w * 0.82f, h * 0.18f, w * 0.82f, h * 0.58f)
                // close() joins the end back to the start, giving the dome a flat base at 0.58h.
                close()
            }
            drawPath(dome, domeGreen)
            val cx = w * 0.5f
            drawLine(Gold, Offset(cx, h * 0.18f), Offset(cx, h * 0.06f), strokeWidth = w * 0.05f)
            // The ball is centred at 0.05h with a radius of 0.05w, covering the spire's top end at
            // 0.06h.
            drawCircle(Gold, radius = w * 0.05f, center = Offset(cx, h * 0.05f))
            // The door runs from 0.72h to the base's bottom at 0.95h, centred between 0.43w and
            // 0.57w.
            drawRect(domeGreen, Offset(w * 0.43f, h * 0.72f), Size(w * 0.14f, h * 0.23f))
        } else {
            // المكيّة: بناءٌ داكن بحافّة علوية وحزامٍ وبابٍ ذهبيين، وتحته قاعدة فاتحة.
            val left = w * 0.14f
            val top = h * 0.16f
            val rw = w * 0.72f
            val rh = h * 0.74f
            // The dark block spans 0.16h to 0.90h, ending exactly where the light base strip
            // begins.
            drawRect(rock, Offset(left, top), Size(rw, rh))
            drawRect(Color(0xFF3A3A3A), Offset(left, top), Size(rw, h * 0.08f))
            // The gold belt covers 0.34h to 0.43h across the block's full width.
            drawRect(Gold, Offset(left, h * 0.34f), Size(rw, h * 0.09f))
            // The door sits right of centre, from 0.6w to 0.72w and from 0.5h to 0.8h.
            drawRect(Gold, Offset(w * 0.6f, h * 0.5f), Size(w * 0.12f, h * 0.3f))
            drawRect(Color(0xFFBDB29A), Offset(w * 0.1f, h * 0.9f), Size(w * 0.8f, h * 0.05f))
            // The outline is drawn after the fills so it stays on top; the 1f stroke width is in
            // pixels, not dp.
            drawRect(Gold.copy(alpha = 0.5f), Offset(left, top), Size(rw, rh), style = Stroke(width = 1f))
        }
        // حدٌّ خفيفٌ مستدير حول الرمز.
        drawRoundRect(
            color = Muted.copy(alpha = 0.25f),
            topLeft = Offset(0f, 0f),
            size = Size(w, h),
            cornerRadius = CornerRadius(w * 0.12f, w * 0.12f),
            style = Stroke(width = 1f),
        )
    }
}
