package com.velrobex.lawhi.data

/**
 * A line of a Mushaf page.
 */
data class MushafLine(
    val number: Int,
    val type: String,
    val title: String? = null,
    val words: List<WordToken> = emptyList(),
)
