/*
 * Immutable value pairing a juz number with a surah name, ayah number and start page.
 */
package com.velrobex.lawhi.data

data class JuzIndexEntry(
    val juz: Int,
    val surahName: String,
    val ayahNumber: Int,
    val startPage: Int,
)
