package com.velrobex.lawhi.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.ZoomIn
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.velrobex.lawhi.LawhiUiState
import com.velrobex.lawhi.LawhiViewModel
import com.velrobex.lawhi.data.AppTextKey
import com.velrobex.lawhi.data.MushafPage

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ReaderScreen(model: LawhiViewModel, uiState: LawhiUiState) {
    // Until the mushaf is loaded its count is unknown, so a fixed fallback of 604 pages sizes the
    // pager.
    val pageCount = uiState.mushaf?.count ?: 604
    // The pager index is zero-based and page numbers are one-based. The initial page is only read
    // when the pager state is first created.
    val pagerState = rememberPagerState(initialPage = uiState.currentPage - 1) { pageCount }
    // This uses the settled page, so the number and the top bar change only after a swipe
    // finishes.
    val pageNumber = pagerState.settledPage + 1
    // If the page is not in the cache yet, the current page data is shown instead.
    val page = uiState.pages[pageNumber] ?: uiState.currentPageData
    var showNav by remember { mutableStateOf(false) }
    var showIndex by remember { mutableStateOf(false) }
    var showZoom by remember { mutableStateOf(false) }
    var zoom by remember { mutableFloatStateOf(1f) }

    // Keying on the request id makes a repeated request for the same page run again. Keying on
    // pageCount retries a target that was past the fallback count.
    LaunchedEffect(uiState.navigationRequestId, pageCount) {
        val target = uiState.requestedPage
        // Only plain page requests are handled here; a request that carries a surah, juz or verse
        // is skipped.
        if (target in 1..pageCount &&
            uiState.requestedSurah == null && uiState.requestedJuz == null && uiState.requestedVerse == null
        ) {
            // The scroll jumps without animation and is skipped when the pager already rests on
            // the target.
            if (pagerState.settledPage + 1 != target) pagerState.scrollToPage(target - 1)
        }
    }

    Column(Modifier.fillMaxSize().background(CreamDeep)) {
        ReaderTopBar(
            page = page,
            pageNumber = pageNumber,
            maxPage = pageCount,
            zoomVisible = zoom > 1.05f,
            onNavigate = { showNav = true },
            onToggleZoom = { showZoom = !showZoom },
        )

        if (showIndex) {
            ReaderIndexPanel(
                surahs = uiState.overlay?.surahs ?: emptyList(),
                pageCount = pageCount,
                onSurah = { surah ->
                    showIndex = false
                    model.navigate(surah, 1, null, null, null, null)
                },
                onPage = { number ->
                    showIndex = false
                    model.openPage(number)
                },
            )
        }

        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize().testTag("mushaf_pager"),
            beyondViewportPageCount = 2,
            // Swiping between pages is only allowed while the page is not zoomed in
            userScrollEnabled = zoom <= 1.02f,
            key = { it },
            pageContent = { index ->
                val currentPageNumber = index + 1
                MushafPageView(
                    pageNumber = currentPageNumber,
                    contentVersion = uiState.contentVersion,
                    zoom = zoom,
                    model = model,
                    onWordTap = model::onWordTap,
                )
            },
        )

        Row(
            Modifier
                .fillMaxWidth()
                .background(CreamWarm)
                .navigationBarsPadding()
                .padding(horizontal = 18.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tapping the page counter opens or closes the index panel.
            Text(
                "${digits(pagerState.settledPage + 1)} / ${digits(pageCount)}",
                modifier = Modifier.weight(1f).testTag("last_opened_page").clickable { showIndex = !showIndex },
                style = MaterialTheme.typography.labelLarge,
                color = Ink,
            )
            Text("تفسير عربي", modifier = Modifier.weight(1f), textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium, color = Muted)
            Text("حفظ صوتي", modifier = Modifier.weight(1f), textAlign = TextAlign.End, style = MaterialTheme.typography.labelMedium, color = Muted)
        }
    }

    if (showNav) {
        NavigationSheet(
            pageCount = pageCount,
            indexReady = uiState.overlay?.indexReady == true,
            surahs = uiState.overlay?.surahs ?: emptyList(),
            onDismiss = { showNav = false },
            onNavigate = { page, surah, juz, planId, verse, query ->
                showNav = false
                showIndex = false
                model.navigate(page, surah, juz, planId, verse, query)
            },
        )
    }

    if (showZoom) {
        ZoomSheet(
            scale = zoom,
            onScale = { zoom = it.coerceIn(1f, 3f) },
            onDismiss = { showZoom = false },
        )
    }
}

@Composable
private fun ReaderTopBar(
    page: MushafPage?,
    pageNumber: Int,
    maxPage: Int,
    zoomVisible: Boolean,
    onNavigate: () -> Unit,
    onToggleZoom: () -> Unit,
) {
    val t = LocalAppTexts.current
    Surface(shadowElevation = 2.dp, color = CardPaper) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FilledTonalIconButton(
                onClick = onNavigate,
                modifier = Modifier.testTag("open_navigation"),
            ) {
                Icon(Icons.Outlined.Explore, t[AppTextKey.READER_GO])
            }
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    page?.surahName?.let { "${t[AppTextKey.COMMON_SURAH_WORD]} $it" } ?: t[AppTextKey.READER_TITLE_FALLBACK],
                    style = MaterialTheme.typography.titleMedium,
                    color = Green,
                    maxLines = 1,
                )
                Text(
                    buildString {
                        append("${t[AppTextKey.COMMON_PAGE_WORD]} ${digits(pageNumber)} ${t[AppTextKey.READER_OF_WORD]} ${digits(maxPage)}")
                        // The juz is appended only when the page data provides one.
                        page?.juz?.let { append("  ·  ${t[AppTextKey.READER_JUZ_WORD]} ${digits(it)}") }
                    },
                    style = MaterialTheme.typography.labelMedium,
                    color = Muted,
                    maxLines = 1,
                )
            }
            IconButton(onClick = onToggleZoom) {
                Icon(
                    Icons.Outlined.ZoomIn,
                    t[AppTextKey.READER_ZOOM],
                    tint = if (zoomVisible) Green
                    else Muted,
                )
            }
        }
    }
}

/**
 * Numbers are currently shown as plain toString output.
 */
fun digits(number: Int): String = number.toString()
