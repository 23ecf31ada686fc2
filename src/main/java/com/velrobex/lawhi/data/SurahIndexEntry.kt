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

/** The numbers of the surahs counted as Madani; every other surah is Makki. */
val MADANI_SURAHS = setOf(
    2, 3, 4, 5, 8, 9, 13, 22, 24, 33, 47, 48, 49, 55, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 76, 98, 99, 110,
)
