package com.velrobex.lawhi.data

/** A bayt with its positions. */
data class BaytWithPositions(
    val id: Int,
    val number: Int?,
    val text: String,
    val positions: List<Position>,
    // The bundle has no source label for a bayt, so it stays absent.
    val sourceBaytLabel: String? = null,
)
