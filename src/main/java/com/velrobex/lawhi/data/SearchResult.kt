package com.velrobex.lawhi.data

/**
 * All three ids default to null, so a result may carry none.
 */
data class SearchResult(
    val kind: SearchKind,
    val title: String,
    val excerpt: String,
    val ayahId: Int? = null,
    val matnId: Int? = null,
    val babId: Int? = null
)
