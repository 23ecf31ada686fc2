/*
 * Holds a surah's number, name and ayah count.
 */
package com.velrobex.lawhi.data

data class SurahSummary(
    val id: Int,
    val name: String,
    val ayahCount: Int
)
