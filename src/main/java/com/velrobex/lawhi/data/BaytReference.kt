package com.velrobex.lawhi.data

/** A bayt with the matn and chapter it sits in. */
data class BaytReference(
    val id: Int,
    val text: String,
    val matnId: Int,
    val matnTitle: String,
    /** The chapter holding the bayt. */
    val babId: Int,
    val babTitle: String,
)
