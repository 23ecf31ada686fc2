package com.velrobex.lawhi.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.velrobex.lawhi.LawhiUiState
import com.velrobex.lawhi.LawhiViewModel
import com.velrobex.lawhi.data.AppTextKey
import kotlinx.coroutines.flow.collectLatest

const val PAGE_ASPECT = 0.70903957f
private val LEGEND_SLOT_HEIGHT = 34.dp
private val PAGE_VERTICAL_PADDING = 6.dp

@Composable
fun ReaderScreen(state: LawhiUiState, model: LawhiViewModel) {
    val texts = LocalAppTexts.current
    // Plain remember, so the navigation dialog closes on recreation while the index and zoom
    // survive through rememberSaveable.
    var navigationOpen by remember { mutableStateOf(false) }
    var indexOpen by rememberSaveable { mutableStateOf(false) }
    var zoomOpen by rememberSaveable { mutableStateOf(false) }
    var zoom by rememberSaveable { mutableFloatStateOf(1f) }

    // Back is consumed only while the index is open; otherwise it passes through.
    BackHandler(enabled = indexOpen) {
        indexOpen = false
    }

    // Floor of 1 keeps the pager at one page or more and keeps every coerceIn range below valid,
    // since coerceIn throws when its max is under its min.
    val safeMaxPage = state.maxPage.coerceAtLeast(1)
    // Page numbers are 1-based and pager indexes 0-based, so page 5 opens at index 4 and page 0
    // clamps to index 0.
    val initialPage = (state.pageNumber - 1).coerceIn(0, safeMaxPage - 1)
    val pagerState = rememberPagerState(
        initialPage = initialPage,
        initialPageOffsetFraction = 0f,
    ) { safeMaxPage }

    // Keying on pagerRequest re-runs a jump to the same target on a new request, and keying on
    // safeMaxPage retries a clamped target once more pages are known.
    LaunchedEffect(state.pagerRequest, safeMaxPage) {
        val targetPage = (state.pagerTarget - 1).coerceIn(0, safeMaxPage - 1)
        // Skipping the scroll when already on target avoids an extra settle event being reported
        // back to the model.
        if (pagerState.currentPage != targetPage) {
            pagerState.scrollToPage(targetPage)
        }
    }

    // Keyed only on pagerState, so this collector lives as long as the pager; it reads maxPage
    // from model.state.value because the captured state would be stale.
    LaunchedEffect(pagerState) {
        // collectLatest drops work for a settled page once a newer one arrives, so only the last
        // settled page is reported, converted back to 1-based.
        snapshotFlow { pagerState.settledPage }.collectLatest { settledPage ->
            model.onPagerSettled((settledPage + 1).coerceIn(1, model.state.value.maxPage))
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ReaderTopBar(
            page = state.page,
            pageNumber = state.pageNumber,
            maxPage = safeMaxPage,
            zoomOpen = zoomOpen,
            onToggleIndex = { indexOpen = !indexOpen },
            onToggleZoom = { zoomOpen = !zoomOpen }
        )
        if (indexOpen) {
            MushafIndexScreen(
                quranIndex = state.surahIndex,
                juzIndex = state.juzIndex,
                pageNumber = state.pageNumber,
                onSurahSelected = {
                    model.goToSurah(it)
                    indexOpen = false
                },
                onJuzSelected = {
                    model.goToJuz(it)
                    indexOpen = false
                },
                onAdvancedNavigation = { navigationOpen = true },
                onClose = { indexOpen = false },
            )
        } else {
            if (state.page?.isDemo() == true) {
                // A null result means the notice is hidden, and no banner is drawn.
                texts.visible(AppTextKey.READER_DEMO_NOTICE)?.let {
                    Text(
                        text = it,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .background(goldSoft, RoundedCornerShape(8.dp))
                            .padding(8.dp),
                        color = ink,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
            if (zoomOpen) {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = texts.get(AppTextKey.READER_ZOOM),
                        color = muted,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Slider(
                        value = zoom,
                        onValueChange = { zoom = it },
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 8.dp),
                        valueRange = 1f..2.2f
                    )
                    // toInt truncates, so a zoom of 1.234 shows as 123%.
                    Text(
                        text = "${(zoom * 100).toInt()}%",
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
            // Mushaf pages run right to left
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(panel)
                        .padding(horizontal = 6.dp, vertical = PAGE_VERTICAL_PADDING)
                ) { index ->
                    val visiblePage = index + 1
                    // A null page is still loading and shows the spinner below.
                    val page = model.pageForPager(visiblePage)
                    // Each pager slot gets its own page number on the shared surface settings, so
                    // neighbouring pages do not render the current page.
                    val pageRequest = state.pageSurface.copy(pageNumber = visiblePage)
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Box(
                            modifier = Modifier.pageViewport(),
                            contentAlignment = ReaderPageAlignment,
                        ) {
                            page?.let {
                                // graphicsLayer scales the drawing around its centre without
                                // changing the measured size, so pager paging is unaffected by
                                // zoom.
                                MushafPageView(
                                    pageSurface = pageRequest,
                                    data = it,
                                    onWordOpen = model::openCards,
                                    onHizbOpen = { },
                                    onOpen = { },
                                    onHold = { },
                                    mobileChrome = true,
                                    contentBottomPadding = LEGEND_SLOT_HEIGHT,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .graphicsLayer(
                                            scaleX = zoom,
                                            scaleY = zoom,
                                        )
                                )
                            } ?: run {
                                CircularProgressIndicator(color = gold)
                            }
                        }
                    }
                }
            }
        }
    }
    // Drawn after the Column so it overlays the reader; navigating closes both this dialog and the
    // index.
    if (navigationOpen) {
        NavigationDialog(
            state = state,
            onDismiss = { navigationOpen = false },
            onNavigate = { surah, ayah, page, juz, hizb, query ->
                model.navigateTo(surah, ayah, page, juz, hizb, query)
                navigationOpen = false
                indexOpen = false
            }
        )
    }
    // The sheet needs a selected word and at least one card; either alone shows nothing.
    if (state.selectedWord != null && state.cards.isNotEmpty()) {
        PositionCardSheet(
            cards = state.cards,
            onDismiss = model::dismissCard,
            onOpenAyah = model::openAyah,
            onOpenMatn = model::openMatn
        )
    }
}
