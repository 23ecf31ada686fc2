package com.velrobex.lawhi.ui

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.velrobex.lawhi.data.AppTextKey
import com.velrobex.lawhi.data.MushafPage
import com.velrobex.lawhi.data.WordToken

@Composable
private fun LoadingPaper(modifier: Modifier) {
    // Same ratio, border and shape as the image paper, so swapping the spinner for the page
    // doesn't shift the layout.
    Surface(
        modifier = modifier
            .aspectRatio(0.70903957f)
            .border(1.dp, gold.copy(alpha = 0.45f), RoundedCornerShape(6.dp))
            .testTag("mushaf_page"),
        shape = RoundedCornerShape(6.dp),
        color = cardPaper,
        shadowElevation = 5.dp
    ) {
        CircularProgressIndicator()
    }
}

@Composable
private fun MushafPaper(
    page: MushafPage,
    visual: MushafPageVisual,
    zoom: Float,
    onWord: (WordToken) -> Unit,
    modifier: Modifier = Modifier
) {
    val texts = localAppTexts.current
    val bitmap = visual.bitmap
    if (bitmap != null) {
        Surface(
            modifier = modifier
                .aspectRatio(0.70903957f)
                .border(1.dp, gold.copy(alpha = 0.45f), RoundedCornerShape(6.dp))
                .testTag("mushaf_page"),
            shape = RoundedCornerShape(6.dp),
            color = cardPaper,
            shadowElevation = 5.dp
        ) {
            // The image and its marker layers share exactly this box, so the
            // layer coordinates line up with the pixels on screen.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // Later Box children draw on top: highlights sit under the image, markers over it,
                // and the interaction layer is topmost so it receives taps.
                MushafHighlightLayer(visual.markers)
                // FillBounds stretches the image to the whole box, so no letterbox offset
                // separates pixel and layer coordinates.
                Image(
                    bitmap = bitmap,
                    contentDescription = texts[AppTextKey.COMMON_PAGE_WORD] + " المصحف " + page.number,
                    modifier = Modifier
                        .fillMaxSize()
                        .testTag("mushaf_page_image"),
                    contentScale = ContentScale.FillBounds
                )
                MushafMarkerLayer(visual.markers)
                MushafInteractionLayer(page.number, visual.markers, onWord)
            }
        }
        return
    }
    // The bitmap wins over the loading state; only without both does the text rendering appear.
    if (visual.loading) {
        LoadingPaper(modifier)
        return
    }
    TextMushafPaper(page, zoom, onWord, modifier)
}

fun loadMushafPageVisual(context: Context, page: MushafPage): MushafPageVisual {
    // A missing or undecodable page image yields a visual without bitmap or markers.
    val bytes = runCatching {
        // Page numbers are zero-padded to three digits: page 7 opens "page_007.png", page 604
        // opens "page_604.png".
        context.assets.open("mushaf_pages/page_" + page.number.toString().padStart(3, '0') + ".png")
            .use { it.readBytes() }
    }.getOrNull() ?: return MushafPageVisual(null, emptyList())
    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        ?: return MushafPageVisual(null, emptyList())
    // The lookup receives the decoded size and the SHA-256 hex of the raw bytes. A thrown error or
    // null result still shows the image, only without markers.
    val markers = runCatching {
        MushafWordGeometryAssets.reviewedPage(
            context,
            page.number,
            bitmap.width,
            bitmap.height,
            bytes.sha256Hex()
        )?.markersFor(page) ?: emptyList()
    }.getOrDefault(emptyList())
    return MushafPageVisual(bitmap.asImageBitmap(), markers)
}
