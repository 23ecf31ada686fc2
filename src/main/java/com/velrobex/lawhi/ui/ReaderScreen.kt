/*
 * Renders the mushaf reader: a right-to-left pager of pages, a top bar, a zoom slider, an index
 * overlay, a navigation dialog and a bottom sheet of link cards for a tapped word. State flows
 * from LawhiUiState down, and user actions go back up through LawhiViewModel calls such as
 * navigate, openPage and the card callbacks. Each page first loads its MushafPage through the
 * model, then a visual with an optional bitmap and normalized marker rectangles. A page with a
 * bitmap is drawn as an image with highlight, underline and tap layers. Otherwise a spinner shows
 * while loading, or the page falls back to text lines built from word tokens. Zoom is shared by
 * the pager, which stops swiping while zoomed, and by each page, which widens and scrolls.
 */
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
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.velrobex.lawhi.LawhiUiState
import com.velrobex.lawhi.LawhiViewModel
import com.velrobex.lawhi.data.AppTextKey
import kotlinx.coroutines.flow.collectLatest
import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.ZoomIn
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.ui.platform.testTag
import com.velrobex.lawhi.data.MushafPage
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.produceState
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import com.velrobex.lawhi.data.WordToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.velrobex.lawhi.data.AppTexts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import kotlin.math.min
import androidx.compose.material3.LocalTextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import com.velrobex.lawhi.data.MushafLine
import kotlin.ranges.IntRange
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.velrobex.lawhi.data.LinkCard
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.ui.text.withStyle
import com.velrobex.lawhi.data.BaytReference
import com.velrobex.lawhi.data.Position

/**
 * Width divided by height of a page; every page frame applies it through aspectRatio, and
 * MushafPageView divides by it to predict page height.
 */
const val PAGE_ASPECT = 0.70903957f
// The legend gets a fixed-height slot so the page does not move when a page's markers change.
private val LEGEND_SLOT_HEIGHT = 34.dp
/**
 * Used both as the pager's vertical padding and around the page box, and counted twice in the fit
 * test in MushafPageView.
 */
private val PAGE_VERTICAL_PADDING = 6.dp

/**
 * Hosts the whole reader; the index overlay replaces the pager while open, and the dialog and card
 * sheet are drawn after the main column so they sit over it.
 */
@Composable
fun ReaderScreen(state: LawhiUiState, model: LawhiViewModel) {
    val texts = LocalAppTexts.current
    // Plain remember, so the number dialog closes if the activity is recreated, while the index,
    // zoom panel and zoom level use rememberSaveable and survive.
    var navigationOpen by remember { mutableStateOf(false) }
    var indexOpen by rememberSaveable { mutableStateOf(false) }
    var zoomOpen by rememberSaveable { mutableStateOf(false) }
    // Zoom factor shared by the slider, the pager's swipe gate and every page; 1 means width-fit.
    var zoom by rememberSaveable { mutableFloatStateOf(1f) }

    // Back only closes the index while it is open; otherwise the back press goes to the default
    // handling.
    BackHandler(enabled = indexOpen) {
        indexOpen = false
    }

    // Guards against a zero or negative page count so the pager always has at least one page and
    // the coerceIn ranges below are never empty.
    val safeMaxPage = state.maxPage.coerceAtLeast(1)
    // Converts the 1-based page number to a pager index and clamps it, e.g. pageNumber 700 with
    // maxPage 604 gives index 603, and maxPage 0 gives index 0.
    val initialPage = (state.pageNumber - 1).coerceIn(0, safeMaxPage - 1)
    val pagerState = rememberPagerState(
        initialPage = initialPage,
        initialPageOffsetFraction = 0f,
    ) { safeMaxPage }

    // Re-runs whenever the model issues a new pagerRequest, even for the same target, and jumps
    // without animation; the equality check avoids a redundant scroll that would emit the same
    // settled page again.
    LaunchedEffect(state.pagerRequest, safeMaxPage) {
        val targetPage = (state.pagerTarget - 1).coerceIn(0, safeMaxPage - 1)
        if (pagerState.currentPage != targetPage) {
            pagerState.scrollToPage(targetPage)
        }
    }

    // Keyed only on pagerState, so this collector lives as long as the pager.
    LaunchedEffect(pagerState) {
        // collectLatest drops work for a settled page once a newer one arrives, so only the last
        // settled page is shown, converted back to 1-based by showSettledPage.
        snapshotFlow { pagerState.settledPage }.collectLatest { settledPage ->
            showSettledPage(model, settledPage)
        }
    }
    // Kept for the lifetime of model so every page and tap layer receives the same callback
    // instance across recompositions.
    val onWord = remember(model) { WordSelection(model) }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The top bar reads state.pageNumber from the model, while the bottom counter reads the
        // pager's settled page, so the two can differ briefly during a swipe.
        ReaderTopBar(
            page = state.page,
            pageNumber = state.pageNumber,
            maxPage = safeMaxPage,
            zoomVisible = zoomOpen,
            onNavigate = { indexOpen = !indexOpen },
            onToggleZoom = { zoomOpen = !zoomOpen }
        )
        // The index takes the weighted slot in place of the pager, so the pager and its state stay
        // out of composition while it is open.
        if (indexOpen) {
            Box(Modifier.weight(1f)) {
                // Choosing a surah calls navigate with only the surah set; choosing a page goes
                // through openPage; both close the index afterwards.
                MushafIndexScreen(
                    surahs = state.surahIndex,
                    juzs = state.juzIndex,
                    currentPage = state.pageNumber,
                    onOpenSurah = {
                        model.navigate(it, null, null, null, null, null)
                        indexOpen = false
                    },
                    onOpenPage = {
                        model.openPage(it)
                        indexOpen = false
                    },
                    onAskNumber = { navigationOpen = true },
                    onClose = { indexOpen = false },
                )
            }
        } else {
            // The notice appears only for demo pages and only when the text lookup returns a
            // visible string.
            if (state.page?.isDemo == true) {
                texts.visible(AppTextKey.READER_DEMO_NOTICE)?.let {
                    Text(
                        text = it,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .background(GoldSoft, RoundedCornerShape(8.dp))
                            .padding(8.dp),
                        color = Ink,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
            // The slider row pushes the pager down while shown; hiding it leaves the current zoom
            // level unchanged.
            if (zoomOpen) {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = texts.get(AppTextKey.READER_ZOOM),
                        color = Muted,
                        style = MaterialTheme.typography.labelMedium
                    )
                    // Range starts at 1, so zoom never shrinks the page below width-fit.
                    Slider(
                        value = zoom,
                        onValueChange = { zoom = it },
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 8.dp),
                        valueRange = 1f..2.2f
                    )
                    // Truncates to a whole percent, e.g. zoom 1.234 shows 123%.
                    Text(
                        text = "${(zoom * 100).toInt()}%",
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
            // Mushaf pages run right to left
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                // Page index 0 is page 1; in RTL layout it sits at the right, so swiping left to
                // right moves forward.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(Panel)
                        .padding(horizontal = 6.dp, vertical = PAGE_VERTICAL_PADDING)
                        .testTag("mushaf_pager"),
                    // Swiping between pages is only allowed while the page is not zoomed in
                    userScrollEnabled = zoom <= 1.02f,
                ) { index ->
                    MushafPageView(
                        pageNumber = index + 1,
                        contentVersion = state.contentVersion,
                        zoom = zoom,
                        model = model,
                        onWord = onWord,
                    )
                }
            }
        }
        // Bottom strip shared by both the index and the pager views; the counter is clickable and
        // the other two labels are static.
        Row(
            Modifier
                .fillMaxWidth()
                .background(CardPaper)
                .padding(horizontal = 18.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tapping the page counter opens or closes the index.
            Text(
                "${digits(pagerState.settledPage + 1)} / ${digits(safeMaxPage)}",
                modifier = Modifier.weight(1f).testTag("last_opened_page").clickable { indexOpen = !indexOpen },
                style = MaterialTheme.typography.labelLarge,
                color = Ink,
            )
            // Static label taking the middle third of the strip; it has no click handler.
            Text("تفسير عربي", modifier = Modifier.weight(1f), textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium, color = Muted)
            // Static label taking the last third, aligned to the end, also without a click
            // handler.
            Text("حفظ صوتي", modifier = Modifier.weight(1f), textAlign = TextAlign.End, style = MaterialTheme.typography.labelMedium, color = Muted)
        }
    }
    // Any confirmed navigation closes both the dialog and the index, so the reader lands on the
    // pager.
    if (navigationOpen) {
        NavigationDialog(
            state = state,
            onDismiss = { navigationOpen = false },
            onNavigate = { surah, ayah, page, juz, hizb, query ->
                model.navigate(surah, ayah, page, juz, hizb, query)
                navigationOpen = false
                indexOpen = false
            }
        )
    }
    // Both conditions must hold; PositionCardSheet indexes into the list and relies on it being
    // non-empty.
    if (state.selectedWord != null && state.cards.isNotEmpty()) {
        PositionCardSheet(
            cards = state.cards,
            onDismiss = model::dismissCard,
            onOpenAyah = model::openAyah,
            onOpenMatn = model::openMatn
        )
    }
}

/**
 * Top bar with the navigation toggle on one side, surah name with page and juz in the centre, and
 * the zoom toggle on the other side.
 */
@Composable
private fun ReaderTopBar(
    page: MushafPage?,
    pageNumber: Int,
    maxPage: Int,
    zoomVisible: Boolean,
    onNavigate: () -> Unit,
    onToggleZoom: () -> Unit,
) {
    val texts = LocalAppTexts.current
    Surface(shadowElevation = 2.dp, color = CardPaper) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FilledTonalIconButton(
                onClick = onNavigate,
                modifier = Modifier.testTag("open_navigation"),
            ) {
                Icon(Icons.Outlined.Explore, texts[AppTextKey.READER_GO])
            }
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                // Falls back to the generic title when there is no page yet or the page has no
                // surah name.
                Text(
                    page?.surahName?.let { "${texts[AppTextKey.COMMON_SURAH_WORD]} $it" } ?: texts[AppTextKey.READER_TITLE_FALLBACK],
                    style = MaterialTheme.typography.titleMedium,
                    color = Green,
                    maxLines = 1,
                )
                Text(
                    buildString {
                        // Example: page 5 of 604 in juz 1 yields the page words with 5 and 604,
                        // then a dot separator and the juz word with 1.
                        append("${texts[AppTextKey.COMMON_PAGE_WORD]} ${digits(pageNumber)} ${texts[AppTextKey.READER_OF_WORD]} ${digits(maxPage)}")
                        // The juz part is omitted when the page has no juz.
                        page?.juz?.let { append("  ·  ${texts[AppTextKey.READER_JUZ_WORD]} ${digits(it)}") }
                    },
                    style = MaterialTheme.typography.labelMedium,
                    color = Muted,
                    maxLines = 1,
                )
            }
            // The icon is tinted green only while the zoom slider is shown, giving the toggle its
            // on state.
            IconButton(onClick = onToggleZoom) {
                Icon(
                    Icons.Outlined.ZoomIn,
                    texts[AppTextKey.READER_ZOOM],
                    tint = if (zoomVisible) Green
                    else Muted,
                )
            }
        }
    }
}

/**
 * Plain decimal toString; callers route page counts through it so all number formatting lives in
 * one place.
 */
fun digits(number: Int): String = number.toString()

/**
 * Loads and lays out one pager page; pageNumber is 1-based and contentVersion forces a reload when
 * content changes.
 */
@Composable
private fun MushafPageView(
    pageNumber: Int,
    contentVersion: Int,
    zoom: Float,
    model: LawhiViewModel,
    onWord: (WordToken) -> Unit,
) {
    val context = LocalContext.current
    // Restarts when the page number or content version changes; a failed load is caught and leaves
    // null, which keeps the loading frame on screen.
    val page = produceState<MushafPage?>(null, pageNumber, contentVersion) {
        value = runCatching { model.loadPage(pageNumber) }.getOrNull()
    }.value
    // Keyed on the loaded page, so a new page first resets to loading, then the image work runs on
    // the IO dispatcher; while page is null the visual stays in loading.
    val visual = produceState(MushafPageVisual(null, emptyList(), loading = true), page) {
        value = MushafPageVisual(null, emptyList(), loading = true)
        value = page?.let { mushafPage -> withContext(Dispatchers.IO) { loadVisualPage(context, mushafPage) } }
            ?: MushafPageVisual(null, emptyList(), loading = true)
    }.value
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // maxWidth and maxHeight are the pager slot, used to size the page and decide whether to
        // scroll.
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Width-fit is the base layout; zoom widens the whole page and enables horizontal scrolling.
            val zooming = zoom > 1.02f
            // Leave 8.dp of margin on each side of the page.
            val pageWidth = if (zooming) (maxWidth - 16.dp) * zoom else maxWidth - 16.dp
            // The legend slot grows with the user's font scale, up to double.
            val legendSlotHeight = LEGEND_SLOT_HEIGHT * LocalDensity.current.fontScale.coerceIn(1f, 2f)
            // A centred Column cannot scroll to overflow on either end, so scroll vertically
            // only when the content does not fit. PAGE_ASPECT is the page's width-to-height ratio.
            val contentHeight = legendSlotHeight * 2 + pageWidth / PAGE_ASPECT
            // Example at fontScale 1 in a 400 by 700 dp slot: zoom 1 gives 384 / 0.709 ≈ 542 plus
            // 68 for the slots plus 12 padding ≈ 622, which fits; zoom 1.5 gives 576 / 0.709 ≈ 812
            // plus 80 ≈ 892, so the column scrolls.
            val fitsVertical = contentHeight + PAGE_VERTICAL_PADDING * 2 <= maxHeight
            // Horizontal scrolling is added only while zooming, which matches the pager disabling
            // swipes at the same threshold so the two gestures do not compete.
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
                    // The slot is always laid out at full height, empty or not, so pages with and
                    // without markers put the page at the same spot.
                    if (visual.markers.isNotEmpty()) MushafMarkerLegend(visual.markers)
                }
                Box(Modifier.padding(horizontal = 8.dp, vertical = PAGE_VERTICAL_PADDING), contentAlignment = Alignment.TopStart) {
                    // While the MushafPage itself is missing, a frame of the final width is shown
                    // so the layout does not jump when it arrives.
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

/**
 * Same frame, shape, border and test tag as the real page, so swapping it for the page keeps size
 * and position.
 */
@Composable
private fun LoadingPaper(modifier: Modifier) {
    Surface(
        modifier = modifier
            .aspectRatio(PAGE_ASPECT)
            .border(1.dp, Gold.copy(alpha = 0.45f), RoundedCornerShape(6.dp))
            .testTag("mushaf_page"),
        shape = RoundedCornerShape(6.dp),
        color = CardPaper,
        shadowElevation = 5.dp
    ) {
        CircularProgressIndicator()
    }
}

/**
 * Picks one of three renderings in order: image with marker layers when a bitmap exists, the
 * loading frame while the visual is still loading, and otherwise text lines.
 */
@Composable
private fun MushafPaper(
    page: MushafPage,
    visual: MushafPageVisual,
    zoom: Float,
    onWord: (WordToken) -> Unit,
    modifier: Modifier = Modifier
) {
    val texts = LocalAppTexts.current
    val bitmap = visual.bitmap
    if (bitmap != null) {
        Surface(
            modifier = modifier
                .aspectRatio(PAGE_ASPECT)
                .border(1.dp, Gold.copy(alpha = 0.45f), RoundedCornerShape(6.dp))
                .testTag("mushaf_page"),
            shape = RoundedCornerShape(6.dp),
            color = CardPaper,
            shadowElevation = 5.dp
        ) {
            // The image and its marker layers share exactly this box, so the
            // layer coordinates line up with the pixels on screen.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // Box children draw in order, so the highlight rectangles are drawn first, the
                // image over them, the underlines over the image, and the interaction layer last
                // so it is topmost for taps.
                MushafHighlightLayer(visual.markers)
                Image(
                    bitmap = bitmap,
                    contentDescription = texts[AppTextKey.COMMON_PAGE_WORD] + " المصحف " + page.number,
                    modifier = Modifier
                        .fillMaxSize()
                        .testTag("mushaf_page_image"),
                    contentScale = ContentScale.FillBounds
                )
                MushafMarkerLayer(visual.markers)
                // Taps are resolved against marker bounds rather than image pixels, so a page with
                // a bitmap but no markers has no tappable words.
                MushafInteractionLayer(page.number, visual.markers, onWord)
            }
        }
        return
    }
    // Reached only with no bitmap; stays on the spinner until the visual finishes loading.
    if (visual.loading) {
        LoadingPaper(modifier)
        return
    }
    // Without a bitmap after loading, the page is drawn from its text lines instead.
    TextMushafPaper(page, zoom, onWord, modifier)
}

/**
 * Reads a page image from the app assets, decodes it and asks the geometry assets for marker
 * rectangles matched to that exact image.
 */
internal fun loadMushafPageVisual(context: Context, page: MushafPage): MushafPageVisual {
    // A missing or undecodable page image yields a visual without bitmap or markers.
    val bytes = runCatching {
        // The page number is zero-padded to three digits, e.g. page 7 opens page_007.png and page
        // 123 opens page_123.png; numbers above 999 keep all their digits.
        context.assets.open("mushaf_pages/page_" + page.number.toString().padStart(3, '0') + ".png")
            .use { it.readBytes() }
    }.getOrNull() ?: return MushafPageVisual(null, emptyList())
    // decodeByteArray returns null for bytes it cannot decode, which also ends in an empty visual.
    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        ?: return MushafPageVisual(null, emptyList())
    // Geometry lookup gets the decoded size and a SHA-256 hex of the raw bytes; a null result or
    // any exception leaves the image without markers instead of failing the page.
    val markers = runCatching {
        MushafWordGeometryAssets.reviewedPage(
            context,
            page.number,
            bitmap.width,
            bitmap.height,
            sha256Hex(bytes)
        )?.markersFor(page) ?: emptyList()
    }.getOrDefault(emptyList())
    return MushafPageVisual(bitmap.asImageBitmap(), markers)
}

/**
 * Shows one legend chip per marker kind present on the page, always in the order common,
 * difference, rasm, regardless of marker order.
 */
@Composable
private fun MushafMarkerLegend(markers: List<MushafVisualMarker>) {
    val texts = LocalAppTexts.current
    // Recomputed only when the marker list changes; the set removes duplicate kinds.
    val kinds = remember(markers) { markers.map { it.kind }.toSet() }
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (MushafMarkerKind.MUTASHABIH_COMMON in kinds) {
            MarkerLegendItem(Gold, texts.get(AppTextKey.MUSHAF_LEGEND_COMMON))
        }
        if (MushafMarkerKind.MUTASHABIH_DIFFERENCE in kinds) {
            MarkerLegendItem(MutashabihDifference, texts.get(AppTextKey.MUSHAF_LEGEND_DIFFERENCE))
        }
        if (MushafMarkerKind.RASM_DABT in kinds) {
            MarkerLegendItem(Rasm, texts.get(AppTextKey.MUSHAF_LEGEND_RASM), underlined = true)
        }
    }
}

/**
 * A pill-shaped chip; underlined draws a thin bar at the bottom of the swatch, echoing the rasm
 * underline drawn on the page, otherwise a filled rectangle echoes the highlight.
 */
@Composable
private fun MarkerLegendItem(color: Color, label: String, underlined: Boolean = false) {
    Row(
        modifier = Modifier
            .padding(horizontal = 5.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(color.copy(alpha = 0.06f))
            .border(1.dp, color.copy(alpha = 0.28f), RoundedCornerShape(20.dp))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        Box(Modifier.width(16.dp).height(9.dp)) {
            if (underlined) {
                Box(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(2.dp)
                        .background(color.copy(alpha = 0.82f))
                )
            } else {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(color.copy(alpha = 0.18f), RoundedCornerShape(2.dp))
                )
            }
        }
        Text(
            text = label,
            color = color,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Fills a translucent rounded rectangle behind each common or difference marker, using the same
 * alphas as QuranLine's text backgrounds.
 */
@Composable
private fun MushafHighlightLayer(markers: List<MushafVisualMarker>) {
    Canvas(Modifier.fillMaxSize().testTag("mushaf_highlights")) {
        markers.forEach { marker ->
            val color = when (marker.kind) {
                MushafMarkerKind.MUTASHABIH_COMMON -> Gold.copy(alpha = 0.11f)
                MushafMarkerKind.MUTASHABIH_DIFFERENCE -> MutashabihDifference.copy(alpha = 0.12f)
                // Rasm markers get no fill here; MushafMarkerLayer draws them as underlines
                // instead.
                MushafMarkerKind.RASM_DABT -> return@forEach
            }
            val bounds = marker.normalizedBounds.toPixels(size)
            // Corner radius follows the box height but is capped, e.g. at density 2 the cap is 10
            // px, so a 40 px box gets 7.2 px and a 100 px box gets 10 px.
            val radius = min((bounds.height * 0.18f), 5.dp.toPx())
            drawRoundRect(
                color = color,
                topLeft = bounds.topLeft,
                size = bounds.size,
                cornerRadius = CornerRadius(radius)
            )
        }
    }
}

/**
 * Draws a line under each rasm marker, across the marker's full pixel width.
 */
@Composable
private fun MushafMarkerLayer(markers: List<MushafVisualMarker>) {
    Canvas(Modifier.fillMaxSize().testTag("mushaf_underlines")) {
        markers.filter { it.kind == MushafMarkerKind.RASM_DABT }.forEach { marker ->
            val bounds = marker.normalizedBounds.toPixels(size)
            // The marker's own underline position is used when present, otherwise the bottom edge
            // of its bounds, scaled to canvas height.
            val underlineY = (marker.normalizedUnderlineY ?: marker.normalizedBounds.bottom) * size.height
            // Stroke width scales with the canvas width but never goes below 1.2 dp, e.g. a 502 px
            // wide canvas gives 1.1 px, so on most screens the dp minimum applies.
            drawLine(
                color = Rasm.copy(alpha = 0.82f),
                start = Offset(bounds.left, underlineY),
                end = Offset(bounds.right, underlineY),
                strokeWidth = maxOf(1.2.dp.toPx(), size.width * 2.2f / 1004f),
                cap = StrokeCap.Round
            )
        }
    }
}

/**
 * A transparent full-size box that turns taps into word callbacks using marker geometry.
 */
@Composable
private fun MushafInteractionLayer(
    pageNumber: Int,
    markers: List<MushafVisualMarker>,
    onWord: (WordToken) -> Unit
) {
    Box(
        Modifier
            .fillMaxSize()
            .pointerInput(pageNumber, markers) {
                // The gesture block restarts when the page number or the marker list changes, so
                // taps never match stale markers.
                detectTapGestures { tap ->
                    // Tap position in the same 0..1 space as the marker bounds.
                    val normalized = Offset(tap.x / size.width, tap.y / size.height)
                    // Each marker's hit area is widened by 0.012 of the width and 0.008 of the
                    // height on every side; where enlarged areas overlap, the marker lowest on the
                    // page, with the largest top, wins. Example: bounds spanning 0.5 to 0.6 accept
                    // taps from 0.488 to 0.612.
                    markers
                        .sortedByDescending { it.normalizedBounds.top }
                        .firstOrNull { marker ->
                            marker.normalizedBounds.inflate(horizontal = 0.012f, vertical = 0.008f).contains(normalized)
                        }
                        ?.let { onWord(it.anchor) }
                }
            }
    )
}

/**
 * Grows a rectangle by the given amounts on every side; used for tap tolerance in normalized
 * space.
 */
private fun Rect.inflate(horizontal: Float, vertical: Float): Rect =
    Rect(left - horizontal, top - vertical, right + horizontal, bottom + vertical)

/**
 * Maps a rectangle from 0..1 coordinates to pixels of the given canvas, e.g. left 0.25 on a 800 px
 * wide canvas becomes 200 px.
 */
private fun Rect.toPixels(canvas: Size): Rect = Rect(
    left = left * canvas.width,
    top = top * canvas.height,
    right = right * canvas.width,
    bottom = bottom * canvas.height
)

// Draws one mushaf page on a card, with its lines, title rows and page number.
@Composable
private fun TextMushafPaper(
    page: MushafPage,
    zoom: Float,
    onWord: (WordToken) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Fallback page drawn from text, with the same frame as the image page.
    val texts = LocalAppTexts.current
    Surface(
        modifier = modifier
            .aspectRatio(PAGE_ASPECT)
            .border(1.dp, Gold.copy(alpha = 0.45f), RoundedCornerShape(6.dp))
            .testTag("mushaf_page"),
        color = CardPaper,
        shape = RoundedCornerShape(6.dp),
        shadowElevation = 5.dp,
    ) {
        // Clears any inherited line height so each line's own font size sets its height.
        CompositionLocalProvider(LocalTextStyle provides LocalTextStyle.current.copy(lineHeight = TextUnit.Unspecified)) {
            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Every line gets weight 1, so all lines share the space left after the page
                // number equally, whatever their type.
                page.lines.forEach { line ->
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // Only ayah lines become tappable word text; every other type is drawn as
                        // a title band from line.title, empty when missing.
                        if (line.type == "ayah") {
                            QuranLine(line, zoom, onWord)
                        } else {
                            // Surah title and surah name rows use the larger 17 sp size; any other
                            // non-ayah type uses 14 sp.
                            Text(
                                line.title.orEmpty(),
                                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(GreenSoft).padding(vertical = 3.dp),
                                textAlign = TextAlign.Center,
                                color = Green,
                                fontWeight = FontWeight.Bold,
                                fontSize = if (line.type == "surah_title" || line.type == "surah_name") 17.sp else 14.sp,
                            )
                        }
                    }
                }
                // A page without lines shows the not-ready message in place of content.
                if (page.lines.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(texts[AppTextKey.READER_PAGE_NOT_READY], color = Muted)
                    }
                }
                // The page number is unweighted, so it keeps its natural height at the bottom
                // below the weighted lines.
                Text(page.number.toString(), Modifier.fillMaxWidth(), textAlign = TextAlign.Center, color = Gold, fontSize = 12.sp)
            }
        }
    }
}

/**
 * Builds one ayah line as a single-line annotated text and maps taps back to the word under the
 * finger.
 */
@Composable
private fun QuranLine(
    line: MushafLine,
    zoom: Float,
    onWord: (WordToken) -> Unit,
) {
    // Set by onTextLayout after each layout; taps before the first layout are ignored.
    var layout by remember { mutableStateOf<TextLayoutResult?>(null) }
    // Character range of each word in the built text, used to map taps back to words.
    val ranges = remember(line.words) { mutableListOf<IntRange>() }
    // Each word is separated by one space that belongs to no range, so a tap on a space finds no
    // word.
    val text = remember(line.words) {
        ranges.clear()
        buildAnnotatedString {
            line.words.forEachIndexed { index, word ->
                if (index > 0) append(" ")
                val start = length
                append(word.text)
                val end = length
                // start until end excludes end, e.g. a first word of 4 characters gets 0..3 and
                // the next word starts at 5.
                ranges.add(start until end)
                // Only one style per word, by priority: rasm underline, then difference
                // background, then common background.
                if (word.rasmGroups.isNotEmpty()) {
                    addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, end)
                } else if (word.mutashabihDifferenceGroups.isNotEmpty()) {
                    addStyle(SpanStyle(background = MutashabihDifference.copy(alpha = 0.12f)), start, end)
                } else if (word.mutashabihCommonGroups.isNotEmpty()) {
                    addStyle(SpanStyle(background = Gold.copy(alpha = 0.11f)), start, end)
                }
            }
        }
    }
    // Font size grows with zoom but never below 15.5 sp, e.g. zoom 2 gives 31 sp; the line never
    // wraps, so a wide line may overflow its box.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .pointerInput(line.words) {
                // The handler is keyed on the words; the current layout is read through state at
                // tap time.
                detectTapGestures { tapOffset ->
                    val currentLayout = layout ?: return@detectTapGestures
                    val offset = currentLayout.getOffsetForPosition(tapOffset)
                    val index = ranges.indexOfFirst { offset in it }
                    // Words not marked clickable ignore taps even when hit.
                    if (index >= 0 && line.words[index].clickable) {
                        onWord(line.words[index])
                    }
                }
            },
        fontSize = (15.5f * zoom.coerceAtLeast(1f)).sp,
        fontFamily = QuranFontFamily,
        textAlign = TextAlign.Center,
        maxLines = 1,
        softWrap = false,
        onTextLayout = { layout = it },
    )
}

// Dialog that lets the reader pick a navigation mode (page, surah, juz, hizb or thumn),
// enter or choose a target, then navigate.
@Composable
private fun NavigationDialog(
    state: LawhiUiState,
    onDismiss: () -> Unit,
    onNavigate: (surah: Int?, ayah: Int?, page: Int?, juz: Int?, hizb: Int?, thumnCue: String?) -> Unit,
) {
    // The dialog's fields use plain remember, so they reset each time the dialog opens.
    val mode = remember { mutableStateOf("page") }
    val input = remember { mutableStateOf("") }
    val surahAyah = remember { mutableStateOf("1") }
    // Starts on the first surah in the list, or id 1 when the list is empty.
    val selectedSurahId = remember { mutableIntStateOf(state.surahs.firstOrNull()?.id ?: 1) }
    val surahMenuExpanded = remember { mutableStateOf(false) }
    val texts = LocalAppTexts.current

    // Confirm passes only the active mode's field and null for the rest, through navigationSubmit.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(texts.get(AppTextKey.GODIALOG_TITLE)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    listOf(
                        "page" to texts.get(AppTextKey.GODIALOG_MODE_PAGE),
                        "surah" to texts.get(AppTextKey.GODIALOG_MODE_SURAH),
                        "juz" to texts.get(AppTextKey.GODIALOG_MODE_JUZ),
                        "hizb" to texts.get(AppTextKey.GODIALOG_MODE_HIZB),
                        "thumn" to texts.get(AppTextKey.GODIALOG_MODE_THUMN),
                    ).forEach { (value, label) ->
                        val selected = mode.value == value
                        // Switching mode clears the number field; the surah choice and ayah field
                        // are kept.
                        FilterChip(
                            selected = selected,
                            onClick = {
                                mode.value = value
                                input.value = ""
                            },
                            label = { Text(label, maxLines = 1) },
                            leadingIcon = if (selected) {
                                { Icon(Icons.Filled.Check, contentDescription = null) }
                            } else {
                                null
                            },
                        )
                    }
                }

                // Surah mode shows a surah picker plus an ayah field; every other mode shares the
                // single input field.
                if (mode.value == "surah") {
                    Box(contentAlignment = Alignment.TopStart) {
                        OutlinedButton(
                            onClick = { surahMenuExpanded.value = true },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            navigationSurahLabel(state, texts, selectedSurahId)
                        }
                        DropdownMenu(
                            expanded = surahMenuExpanded.value,
                            onDismissRequest = { surahMenuExpanded.value = false },
                        ) {
                            state.surahs.forEach { surah ->
                                DropdownMenuItem(
                                    text = { Text("${surah.id}. ${surah.name}") },
                                    onClick = {
                                        selectedSurahId.intValue = surah.id
                                        surahMenuExpanded.value = false
                                    },
                                )
                            }
                        }
                    }
                    // Only digits are kept, so pasted text loses every non-digit character.
                    OutlinedTextField(
                        value = surahAyah.value,
                        onValueChange = { surahAyah.value = it.filter(Char::isDigit) },
                        label = { Text(texts.get(AppTextKey.GODIALOG_AYAH_NUMBER)) },
                        singleLine = true,
                    )
                } else {
                    // The thumn mode takes free text as a cue; the numeric modes keep only digits.
                    OutlinedTextField(
                        value = input.value,
                        onValueChange = {
                            input.value = if (mode.value == "thumn") it else it.filter(Char::isDigit)
                        },
                        label = { navigationKindLabel(texts, mode) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = { navigationSubmit(onNavigate, selectedSurahId, mode, surahAyah, input) },
            ) { Text(texts.get(AppTextKey.READER_GO)) }
        },
        dismissButton = { navigationCancelButton(onDismiss, texts) },
    )
}

/**
 * Shows the name of the picked surah, or the pick prompt when no surah in the list has that id.
 */
@Composable
private fun navigationSurahLabel(state: LawhiUiState, texts: AppTexts, surahId: MutableIntState) {
    Text(state.surahs.firstOrNull { it.id == surahId.intValue }?.name ?: texts.get(AppTextKey.GODIALOG_PICK_SURAH))
}

/**
 * The field label reads as a cue word in thumn mode and as a number otherwise.
 */
@Composable
private fun navigationKindLabel(texts: AppTexts, kind: MutableState<String>) {
    Text(texts.get(if (kind.value == "thumn") AppTextKey.GODIALOG_CUE_WORD else AppTextKey.GODIALOG_NUMBER))
}

// Only the value belonging to the selected kind is passed; all others are null.
private fun navigationSubmit(
    onSubmit: (Int?, Int?, Int?, Int?, Int?, String?) -> Unit,
    surahId: MutableIntState,
    kind: MutableState<String>,
    surahNumber: MutableState<String>,
    number: MutableState<String>,
) {
    // Example: mode juz with input 30 sends (null, null, null, 30, null, null); empty or
    // overflowing digits make toIntOrNull yield null; the thumn cue is passed as typed, even
    // empty.
    onSubmit(
        if (kind.value == "surah") surahId.intValue else null,
        if (kind.value == "surah") surahNumber.value.toIntOrNull() else null,
        if (kind.value == "page") number.value.toIntOrNull() else null,
        if (kind.value == "juz") number.value.toIntOrNull() else null,
        if (kind.value == "hizb") number.value.toIntOrNull() else null,
        if (kind.value == "thumn") number.value else null,
    )
}

/**
 * Cancel only calls the dismiss callback; nothing is navigated.
 */
@Composable
private fun navigationCancelButton(onClick: () -> Unit, texts: AppTexts) {
    TextButton(onClick = onClick) { Text(texts.get(AppTextKey.COMMON_CANCEL)) }
}

/**
 * Bottom sheet of link cards for the selected word; with several cards, tabs choose the one shown.
 */
@Composable
private fun PositionCardSheet(cards: List<LinkCard>, onDismiss: () -> Unit, onOpenAyah: (Int) -> Unit, onOpenMatn: (Int) -> Unit) {
    // The selected tab resets to the first card whenever a new card list arrives.
    val index = remember(cards) { mutableIntStateOf(0) }
    val texts = LocalAppTexts.current
    // Clamps a stale index into range; cards must be non-empty, because coerceIn throws for an
    // empty range.
    val card = cards[index.intValue.coerceIn(cards.indices)]
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = CardPaper) {
        // Opening a bayt resolves to its matn id and opening a position resolves to its ayah id
        // before calling the model.
        PositionCardSheetContent(cards, card, texts, index, onDismiss, { onOpenMatn(it.matnId) }, { onOpenAyah(it.ayahId) })
    }
}

/**
 * Lays out one card: title, ruling, counts, bayts, positions, explanations and children, all in
 * one scrolling column.
 */
@Composable
private fun ColumnScope.PositionCardSheetContent(
    cards: List<LinkCard>,
    selectedCard: LinkCard,
    texts: AppTexts,
    selectedTabState: MutableIntState,
    onDismiss: () -> Unit,
    onOpenBayt: (BaytReference) -> Unit,
    onOpenPosition: (Position) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Tabs appear only with more than one card; a single card shows without them.
        if (cards.size > 1) {
            PrimaryTabRow(selectedTabIndex = selectedTabState.intValue) {
                cards.forEachIndexed { index, card ->
                    Tab(
                        selected = selectedTabState.intValue == index,
                        onClick = { selectedTabState.intValue = index },
                        text = { Text(typeLabel(card.type, texts)) }
                    )
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        Text(withQuranicQuotes(selectedCard.title), style = MaterialTheme.typography.titleLarge)
        // The ruling is only shown for rasm/dabt cards.
        val ruling = if (selectedCard.type == "rasm_dabt") selectedCard.ruling?.let { rulingLabel(it, texts) } else null
        // Hidden when the card is not rasm_dabt, has no ruling, or the label is blank.
        if (!ruling.isNullOrBlank()) {
            Text(
                "${texts.get(AppTextKey.CARD_RULING)}: $ruling",
                color = Rasm,
                fontWeight = FontWeight.Bold
            )
        }
        // The recorded count is the number of listed positions; it is compared with the card's
        // stated count when one is given.
        val recordedCount = selectedCard.positions.size
        // Green when the counts agree, otherwise the rasm colour, e.g. stated 5 with 4 positions
        // shows in the rasm colour.
        selectedCard.statedCount?.let { statedCount ->
            Text(
                "${texts.get(AppTextKey.CARD_STATED_COUNT)}: $statedCount · ${texts.get(AppTextKey.CARD_RECORDED_COUNT)}: $recordedCount",
                color = if (statedCount == recordedCount) Green else Rasm
            )
        }

        SectionLabel(texts.get(AppTextKey.CARD_BAYTS_TITLE))
        if (selectedCard.bayts.isEmpty()) {
            Text(texts.get(AppTextKey.CARD_NO_BAYT), color = Muted)
        }
        // Each bayt is selectable text; its button closes the sheet before opening the matn.
        selectedCard.bayts.forEach { bayt ->
            SelectionContainer {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = Paper
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(bayt.text, style = MaterialTheme.typography.bodyLarge)
                        Text("${bayt.matnTitle} · ${bayt.babTitle}", color = Muted, style = MaterialTheme.typography.labelMedium)
                        TextButton(onClick = {
                            onDismiss()
                            onOpenBayt(bayt)
                        }) { Text(texts.get(AppTextKey.CARD_OPEN_MATN)) }
                    }
                }
            }
        }

        SectionLabel(texts.get(AppTextKey.CARD_POSITIONS_TITLE))
        // Each position button closes the sheet first, then opens the ayah.
        selectedCard.positions.forEach { position ->
            Column(modifier = Modifier.fillMaxWidth()) {
                TextButton(onClick = {
                    onDismiss()
                    onOpenPosition(position)
                }, modifier = Modifier.fillMaxWidth()) {
                    // The page part is appended only when the position has a page.
                    Text("${texts.get(AppTextKey.COMMON_SURAH_WORD)} ${position.surahName}، ${texts.get(AppTextKey.COMMON_AYAH_WORD)} ${position.ayahNumber}${position.page?.let { " · ${texts.get(AppTextKey.COMMON_PAGE_WORD)} $it" }.orEmpty()}")
                }
                // The difference text is wrapped in guillemets and set in the Quran font, while
                // the label keeps the label style.
                position.differenceText?.let {
                    Text(
                        buildAnnotatedString {
                            append("${texts.get(AppTextKey.CARD_DIFFERENCE)}: «")
                            withStyle(SpanStyle(fontWeight = FontWeight.Normal, fontFamily = QuranFontFamily)) {
                                append(it)
                            }
                            append("»")
                        },
                        modifier = Modifier.padding(horizontal = 12.dp),
                        color = MutashabihDifference,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
                position.note?.let {
                    Text(
                        withQuranicQuotes(it),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp),
                        color = Muted,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }

        // Each explanation gets its own section heading from its kind, with the author in
        // parentheses when present.
        selectedCard.explanations.forEach { explanation ->
            SectionLabel(kindLabel(explanation.kind, texts))
            SelectionContainer { Text(explanation.body) }
            explanation.author?.let { Text("($it)", color = Muted, style = MaterialTheme.typography.labelMedium) }
        }

        // The children heading appears only when the card has children.
        if (selectedCard.children.isNotEmpty()) {
            SectionLabel(texts.get(AppTextKey.CARD_CHILDREN_TITLE))
            selectedCard.children.forEach { child ->
                Text(withQuranicQuotes("• ${child.title}"), modifier = Modifier.padding(vertical = 3.dp))
            }
        }
        Spacer(Modifier.height(28.dp))
    }
}

/**
 * Section heading with fixed top and bottom spacing, shared by the card sheet.
 */
@Composable
fun SectionLabel(value: String) = Text(value, color = Green, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 18.dp, bottom = 6.dp))
// Any unknown link type is shown as a meaning link.
fun typeLabel(value: String, texts: AppTexts) = when (value) { "rabt_lafzi" -> texts.get(AppTextKey.TERM_RABT_LAFZI); "rasm_dabt" -> texts.get(AppTextKey.TERM_RASM_DABT); "mutashabih" -> texts.get(AppTextKey.TERM_MUTASHABIH); else -> texts.get(AppTextKey.TERM_RABT_MANAWI) }
/**
 * Both spellings map to the same label; an unknown ruling is shown as its raw value.
 */
private fun rulingLabel(value: String, texts: AppTexts) = when (value) { "thabit" -> texts.get(AppTextKey.TERM_RULING_THABIT); "mahzuf", "mahdhuf" -> texts.get(AppTextKey.TERM_RULING_MAHDHUF); else -> value }
/**
 * Two spellings each for the commentary and text-commentary kinds; any other kind is labelled as a
 * note.
 */
private fun kindLabel(value: String, texts: AppTexts) = when (value) { "explanation", "sharh" -> texts.get(AppTextKey.TERM_SHARH); "text", "sharh_nass" -> texts.get(AppTextKey.TERM_SHARH_NASS); else -> texts.get(AppTextKey.TERM_MULAHAZA) }
