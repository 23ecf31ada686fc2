package com.velrobex.lawhi.data

/**
 * All three ids default to null, so a result may carry none.
 * The bundle has no source order or ayah number for a hit, so those stay absent.
 */
data class SearchResult(
    val kind: SearchKind,
    val title: String,
    val excerpt: String,
    val ayahId: Int? = null,
    val matnId: Int? = null,
    val sourceOrder: Int = 0,
    val ayahNumber: Int? = null,
    val babId: Int? = null
)
