package com.velrobex.lawhi.data

/** A chapter with its bayts. */
data class BabWithBayts(
    val id: Int,
    val parentId: Int?,
    val depth: Int,
    /** As printed. */
    val title: String,
    val category: String?,
    /** The bayt count the text states for this chapter; null when it does not. */
    val statedCount: Int?,
    /** Bayts with their positions. */
    val bayts: List<BaytWithPositions>,
)
