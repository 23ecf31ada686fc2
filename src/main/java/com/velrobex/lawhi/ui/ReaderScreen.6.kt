package com.velrobex.lawhi.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.velrobex.lawhi.data.WordToken
import kotlin.math.min

@Composable
private fun MushafHighlightLayer(markers: List<MushafVisualMarker>) {
    Canvas(Modifier.fillMaxSize().testTag("mushaf_highlights")) {
        markers.forEach { marker ->
            val color = when (marker.kind) {
                MushafMarkerKind.MUTASHABIH_COMMON -> gold.copy(alpha = 0.11f)
                MushafMarkerKind.MUTASHABIH_DIFFERENCE -> mutashabihDifference.copy(alpha = 0.12f)
                // These markers are drawn as underlines by MushafMarkerLayer instead.
                MushafMarkerKind.RASM_DABT -> return@forEach
            }
            val bounds = marker.normalizedBounds.toPixels(size)
            // The radius is 18% of the height, capped at 5 dp: 20 px tall gives 3.6 px.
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

@Composable
private fun MushafMarkerLayer(markers: List<MushafVisualMarker>) {
    Canvas(Modifier.fillMaxSize().testTag("mushaf_underlines")) {
        markers.filter { it.kind == MushafMarkerKind.RASM_DABT }.forEach { marker ->
            val bounds = marker.normalizedBounds.toPixels(size)
            // With no explicit underline height, the line runs along the bottom edge of the
            // marker.
            val underlineY = (marker.normalizedUnderlineY ?: marker.normalizedBounds.bottom) * size.height
            drawLine(
                color = rasm.copy(alpha = 0.82f),
                start = Offset(bounds.left, underlineY),
                end = Offset(bounds.right, underlineY),
                strokeWidth = maxOf(1.2.dp.toPx(), size.width * 2.2f / 1004f),
                cap = StrokeCap.Round
            )
        }
    }
}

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
                detectTapGestures { tap ->
                    // Tap position in the same 0..1 space as the marker bounds.
                    val normalized = Offset(tap.x / size.width, tap.y / size.height)
                    // When the padded bounds of several markers hold the tap, the one whose top is
                    // lowest on the page wins.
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

private fun Rect.inflate(horizontal: Float, vertical: Float): Rect =
    Rect(left - horizontal, top - vertical, right + horizontal, bottom + vertical)

private fun Rect.toPixels(canvas: Size): Rect = Rect(
    left = left * canvas.width,
    top = top * canvas.height,
    right = right * canvas.width,
    bottom = bottom * canvas.height
)
