/*
 * Renders one juz row of a lazy index list from the entry at the given index. The row shows the
 * juz number and the surah and ayah where the juz starts, and tapping it passes the juz's start
 * page to onOpenPage. A row is selected when its juz equals currentJuz, and only the title colour
 * changes with that.
 */
package com.velrobex.lawhi.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.velrobex.lawhi.data.AppTextKey
import com.velrobex.lawhi.data.AppTexts
import com.velrobex.lawhi.data.JuzIndexEntry

internal class JuzIndexItemContent(
    private val items: List<JuzIndexEntry>,
    private val currentJuz: Int?,
    private val onOpenPage: (Int) -> Unit,
    private val texts: AppTexts,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an index out of range throws.
        val entry = items[index]
        val selected = entry.juz == currentJuz

        IndexRow(
            number = entry.juz,
            page = entry.startPage,
            selected = selected,
            onClick = { onOpenPage(entry.startPage) },
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "${texts.get(AppTextKey.READER_JUZ_WORD)} ${digits(entry.juz)}",
                    color = if (selected) Rasm else Ink,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = "${texts.get(AppTextKey.READER_OF_WORD)} ${entry.surahName} · ${texts.get(AppTextKey.COMMON_AYAH_WORD)} ${digits(entry.ayahNumber)}",
                    color = Muted,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
