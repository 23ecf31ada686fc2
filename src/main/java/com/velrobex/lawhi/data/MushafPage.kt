/*
 * Bundles a numbered page's lines with maxPage, a demo flag and optional surah name, juz and note.
 */
package com.velrobex.lawhi.data

data class MushafPage(
    val number: Int,
    val maxPage: Int,
    val note: String?,
    val lines: List<MushafLine>,
    val isDemo: Boolean,
    val surahName: String? = null,
    val juz: Int? = null,
)
