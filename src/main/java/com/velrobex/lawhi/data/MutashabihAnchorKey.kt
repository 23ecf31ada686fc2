/*
 * Compares by group, surah and ayah together, so equal triples act as one key in maps or sets.
 */
package com.velrobex.lawhi.data

internal data class MutashabihAnchorKey(
    val groupId: Int,
    val surahId: Int,
    val ayahNumber: Int
)
