/*
 * Holds the pixel boxes of every word on one page image and turns a page's judged word tokens into
 * visual markers. Boxes are looked up by surah, ayah and word index. markersFor walks the page's
 * tokens in order and merges consecutive words that carry the same single judgment into one open
 * segment. Each segment is emitted as a marker whose rectangle is scaled to fractions of the image
 * size. A token with no box or no judgments ends any running segment.
 */
package com.velrobex.lawhi.ui

import androidx.compose.ui.geometry.Rect
import com.velrobex.lawhi.data.MushafPage
import com.velrobex.lawhi.data.WordToken

data class MushafGeometryPage(
    val number: Int,
    val imageWidth: Int,
    val imageHeight: Int,
    val imageSha256: String,
    val lines: List<MushafGeometryLine>,
) {
    /**
     * If two boxes share a key, the later one wins, so wordCount counts distinct words rather than
     * boxes.
     */
    private val boxes = lines.flatMap(MushafGeometryLine::words)
        .associateBy { Triple(it.surahId, it.ayahNumber, it.wordIndex) }
    val wordCount: Int get() = boxes.size

    /**
     * Width and height must match exactly, but the hash is compared without regard to letter case.
     */
    fun matches(width: Int, height: Int, sha256: String): Boolean =
        imageWidth == width && imageHeight == height && imageSha256.equals(sha256, ignoreCase = true)

    fun box(surahId: Int, ayahNumber: Int, wordIndex: Int): MushafWordBox? =
        boxes[Triple(surahId, ayahNumber, wordIndex)]

    fun markersFor(page: MushafPage): List<MushafVisualMarker> {
        // Geometry for another page number yields no markers at all.
        if (page.number != number) return emptyList()
        val markers = mutableListOf<MushafVisualMarker>()
        var open: OpenSegment? = null
        // Emits the segment being built, if any, and starts over.
        fun flush() {
            open?.toMarker(imageWidth, imageHeight)?.let(markers::add)
            open = null
        }
        page.lines.flatMap { it.words }.forEach { token ->
            val box = box(token.surahId, token.ayahNumber, token.wordIndex)
            val judgments = token.judgments()
            // A missing box or an unjudged word closes the running segment, so no segment ever
            // spans a gap.
            if (box == null || judgments.isEmpty()) {
                flush()
                return@forEach
            }
            val current = open
            val singleJudgment = judgments.singleOrNull()
            // A word extends the segment only with one judgment of the same group and kind, on the
            // same line, at the next word index, and in the same surah and ayah as the segment's
            // first token.
            if (current != null && singleJudgment != null &&
                current.groupId == singleJudgment.first &&
                current.kind == singleJudgment.second &&
                current.line == box.line &&
                current.lastWord + 1 == token.wordIndex &&
                current.anchor.ayahNumber == token.ayahNumber &&
                current.anchor.surahId == token.surahId
            ) {
                current.extend(token, box)
            } else {
                flush()
                if (singleJudgment != null) {
                    open = OpenSegment(singleJudgment.first, singleJudgment.second, token, box)
                } else {
                    // A word with several judgments gets one single-word marker per judgment and
                    // never starts or joins a segment.
                    judgments.forEach { (groupId, kind) ->
                        markers += OpenSegment(groupId, kind, token, box).toMarker(imageWidth, imageHeight)
                    }
                }
            }
        }
        // Emits the segment still open after the last token.
        flush()
        return markers
    }

    private class OpenSegment(
        val groupId: Int,
        val kind: MushafMarkerKind,
        val anchor: WordToken,
        first: MushafWordBox,
    ) {
        val line = first.line
        var firstWord = first.wordIndex
        var lastWord = first.wordIndex
        var left = first.bounds.left
        var top = first.bounds.top
        var right = first.bounds.right
        var bottom = first.bounds.bottom

        /**
         * Bounds grow to the union of all boxes, while firstWord stays at the segment's first
         * word.
         */
        fun extend(token: WordToken, box: MushafWordBox) {
            lastWord = token.wordIndex
            left = minOf(left, box.bounds.left)
            top = minOf(top, box.bounds.top)
            right = maxOf(right, box.bounds.right)
            bottom = maxOf(bottom, box.bounds.bottom)
        }

        fun toMarker(width: Int, height: Int): MushafVisualMarker {
            // Padding is clamped to the image before scaling. With width 1000, left 10 becomes
            // 8/1000 = 0.008, and left 1 becomes 0.
            val pad = 2f
            val normalized = Rect(
                (left - pad).coerceAtLeast(0f) / width,
                (top - pad).coerceAtLeast(0f) / height,
                (right + pad).coerceAtMost(width.toFloat()) / width,
                (bottom + pad).coerceAtMost(height.toFloat()) / height,
            )
            // Only RASM_DABT gets an underline, 4 px below the bottom edge, clamped to the last
            // pixel row and given as a fraction of height.
            val underlineY = if (kind == MushafMarkerKind.RASM_DABT) {
                (bottom + UNDERLINE_GAP).coerceAtMost(height - 1f) / height
            } else {
                null
            }
            return MushafVisualMarker(
                groupId,
                firstWord,
                lastWord,
                kind,
                anchor,
                normalized,
                underlineY,
            )
        }
    }

    private companion object {
        private const val UNDERLINE_GAP = 4f
    }
}
