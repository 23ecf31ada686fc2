package com.velrobex.lawhi.data

/** A bayt with its positions. */
data class BaytWithPositions(
    val id: Int,
    val number: Int?,
    val text: String,
    val positions: List<Position>,
)
