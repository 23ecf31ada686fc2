/*
 * Locates an ayah by id, surah and number; page may be null, and difference text and note default
 * to null.
 */
package com.velrobex.lawhi.data

data class Position(
    val ayahId: Int,
    val surahId: Int,
    val surahName: String,
    val ayahNumber: Int,
    val page: Int?,
    val differenceText: String? = null,
    val note: String? = null,
)
