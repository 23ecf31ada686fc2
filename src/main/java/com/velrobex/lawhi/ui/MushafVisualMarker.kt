/*
 * One marker: group id, word range, kind, anchor token, bounds, and an optional underline y.
 */
package com.velrobex.lawhi.ui

import androidx.compose.ui.geometry.Rect
import com.velrobex.lawhi.data.WordToken

data class MushafVisualMarker(
    val groupId: Int,
    val firstWord: Int,
    val lastWord: Int,
    val kind: MushafMarkerKind,
    val anchor: WordToken,
    val normalizedBounds: Rect,
    val normalizedUnderlineY: Float? = null,
)
