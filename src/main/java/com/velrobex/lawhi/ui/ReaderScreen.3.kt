package com.velrobex.lawhi.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.velrobex.lawhi.LawhiViewModel
import com.velrobex.lawhi.data.MushafPage
import com.velrobex.lawhi.data.WordToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The legend gets a fixed-height slot so the page does not move when a page's markers change.
private val LEGEND_SLOT_HEIGHT = 34.dp
private val PAGE_VERTICAL_PADDING = 6.dp

@Composable
private fun MushafPageView(
    pageNumber: Int,
    contentVersion: Int,
    zoom: Float,
    model: LawhiViewModel,
    onWord: (WordToken) -> Unit,
) {
    val context = LocalContext.current
    val page = produceState<MushafPage?>(null, pageNumber, contentVersion) {
        // Reloads when the page number or content version changes; a failed load becomes null and
        // leaves the loading paper showing.
        value = runCatching { model.loadPage(pageNumber) }.getOrNull()
    }.value
    // Resets to the blank visual first, so a new page is never drawn with the previous page's
    // visual while its own loads off the main thread.
    val visual = produceState(MushafPageVisual(null, emptyList(), initial = true), page) {
        value = MushafPageVisual(null, emptyList(), initial = true)
        value = page?.let { mushafPage -> withContext(Dispatchers.IO) { loadMushafPageVisual(context, mushafPage) } }
            ?: MushafPageVisual(null, emptyList(), initial = true)
    }.value
    // Right-to-left layout, so TopStart below anchors the page at the top-right.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Width-fit is the base layout; zoom widens the whole page and enables horizontal scrolling.
            val zooming = zoom > 1.02f
            // Leave 8.dp of margin on each side of the page.
            val pageWidth = if (zooming) (maxWidth - 16.dp) * zoom else maxWidth - 16.dp
            // The legend slot grows with the user's font scale, up to double.
            val legendSlotHeight = LEGEND_SLOT_HEIGHT * LocalDensity.current.fontScale.coerceIn(1f, 2f)
            // A centred Column cannot scroll to overflow on either end, so scroll vertically
            // only when the content does not fit. 0.70903957 is the page's width-to-height ratio.
            val contentHeight = legendSlotHeight * 2 + pageWidth / 0.70903957f
            // Padding is counted for top and bottom. With maxWidth 400.dp and no zoom: 384 / 0.709
            // ≈ 541.6, plus two 34.dp slots gives 609.6, plus 12 gives 621.6.
            val fitsVertical = contentHeight + PAGE_VERTICAL_PADDING * 2 <= maxHeight
            Column(
                Modifier
                    .fillMaxSize()
                    .then(if (fitsVertical) Modifier else Modifier.verticalScroll(rememberScrollState()))
                    .then(if (zooming) Modifier.horizontalScroll(rememberScrollState()) else Modifier),
                verticalArrangement = if (fitsVertical) Arrangement.Center else Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    Modifier
                        .height(legendSlotHeight)
                        .fillMaxWidth()
                        .clipToBounds(),
                    contentAlignment = Alignment.Center,
                ) {
                    // With no markers the slot stays empty but keeps its height.
                    if (visual.markers.isNotEmpty()) MushafMarkerLegend(visual.markers)
                }
                Box(Modifier.padding(horizontal = 8.dp, vertical = PAGE_VERTICAL_PADDING), contentAlignment = Alignment.TopStart) {
                    if (page == null) LoadingPaper(Modifier.width(pageWidth))
                    else MushafPaper(page, visual, zoom, onWord, Modifier.width(pageWidth))
                }
                // Balances the legend slot above so the page stays centred; when the content
                // does not fit and scrolls, a small bottom margin is used instead.
                Spacer(Modifier.height(if (fitsVertical) legendSlotHeight else 12.dp))
            }
        }
    }
}
