package com.velrobex.lawhi.data

data class SurahIndexEntry(
    val id: Int,
    val name: String,
    val ayahCount: Int,
    val startPage: Int
) {
    /**
     * Computed on each read from MADANI_SURAHS; as a body property, equals and copy ignore it.
     */
    val madani: Boolean get() = id in MADANI_SURAHS
}
