/*
 * Lightweight id, title and type triple, the form LinkCard uses for its children.
 */
package com.velrobex.lawhi.data

data class LinkCardSummary(
    val id: Int,
    val title: String,
    val type: String,
)
