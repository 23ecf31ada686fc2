/*
 * Immutable card for one group, bundling its title and type, a nullable ruling and stated count,
 * and lists of positions, bayts, explanations and child summaries.
 */
package com.velrobex.lawhi.data

data class LinkCard(
    val groupId: Int,
    val type: String,
    val title: String,
    val ruling: String?,
    val statedCount: Int?,
    val positions: List<Position>,
    val bayts: List<BaytReference>,
    val explanations: List<SharhEntry>,
    val children: List<LinkCardSummary>,
)
