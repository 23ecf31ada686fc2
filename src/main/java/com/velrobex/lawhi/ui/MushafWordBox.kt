/*
 * One word's surah, ayah, index, line, pixel bounds and approximation flag.
 */
package com.velrobex.lawhi.ui

import androidx.compose.ui.geometry.Rect

data class MushafWordBox(
    val surahId: Int,
    val ayahNumber: Int,
    val wordIndex: Int,
    val line: Int,
    val bounds: Rect,
    val approximate: Boolean,
)
