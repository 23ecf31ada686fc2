/*
 * Holds one word's text, ayah position and word index, plus three lists of group ids.
 */
package com.velrobex.lawhi.data

data class WordToken(
    val text: String,
    val ayahId: Int,
    val surahId: Int,
    val ayahNumber: Int,
    val wordIndex: Int,
    val mutashabihCommonGroups: List<Int>,
    val mutashabihDifferenceGroups: List<Int>,
    val rasmGroups: List<Int>
) {
    /**
     * Merges both lists, keeping each id once; any group makes the word clickable.
     */
    val mutashabihGroups: List<Int> get() = (mutashabihCommonGroups + mutashabihDifferenceGroups).distinct()
    val clickable: Boolean get() = mutashabihGroups.isNotEmpty() || rasmGroups.isNotEmpty()
}
