/*
 * Holds a page's optional image, its markers and a loading flag.
 */
package com.velrobex.lawhi.ui

import androidx.compose.ui.graphics.ImageBitmap

internal data class MushafPageVisual(
    val bitmap: ImageBitmap?,
    val markers: List<MushafVisualMarker>,
    val loading: Boolean = false,
)
