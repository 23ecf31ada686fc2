/*
 * Draws one surah row of a lazy list. The item at the given index is cast to SurahIndexEntry and
 * compared with currentSurah to decide selection. It is then passed to IndexRow with its id, start
 * page, a remembered open action and a SurahIndexRowContent label.
 */
package com.velrobex.lawhi.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.velrobex.lawhi.data.AppTexts
import com.velrobex.lawhi.data.SurahIndexEntry

internal class SurahIndexItemContent(
    private val items: List<Any?>,
    private val currentSurah: Int?,
    private val onOpenSurah: (Int) -> Unit,
    private val texts: AppTexts,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // A non-SurahIndexEntry item throws ClassCastException, and a null currentSurah selects no
        // row.
        val entry = items[index] as SurahIndexEntry
        val selected = currentSurah == entry.id
        val onClick = remember(onOpenSurah, entry) { SurahIndexOpenAction(onOpenSurah, entry) }
        val label = SurahIndexRowContent(entry, selected, texts)
        IndexRow(
            number = entry.id,
            page = entry.startPage,
            selected = selected,
            onClick = onClick,
            content = { with(label) { invoke() } },
        )
    }
}
