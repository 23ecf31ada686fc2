/*
 * Pairs a MatnSummary with its chapters, each held as a BabWithBayts.
 */
package com.velrobex.lawhi.data

data class MatnDetails(
    val summary: MatnSummary,
    val chapters: List<BabWithBayts>,
)
