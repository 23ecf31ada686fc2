package com.velrobex.lawhi.data

/** One of a bag's entries, with its position. */
data class BagEntry(
    val groupId: Int,
    val type: String,
    val title: String,
    val position: Position,
    val ruling: String?,
)
