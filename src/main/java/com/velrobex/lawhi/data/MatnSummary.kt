/*
 * Immutable header for a matn: author, meter, intro and expected bayt count may be null, while the
 * actual bayt count and bab count are non-null.
 */
package com.velrobex.lawhi.data

data class MatnSummary(
    val id: Int,
    val title: String,
    val author: String?,
    val authorNote: String?,
    val meter: String?,
    val intro: String?,
    val expectedBaytCount: Int?,
    val actualBaytCount: Int,
    val babCount: Int,
)
