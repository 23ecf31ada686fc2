/*
 * Lays out the inside of one surah index row. The surah name takes the remaining width, then a
 * fixed 56 dp column shows the localized ayah-count label above the count. An origin icon chosen
 * by the madani flag comes last. Selection recolours the name and the count, while the label stays
 * Muted.
 */
package com.velrobex.lawhi.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velrobex.lawhi.data.AppTextKey
import com.velrobex.lawhi.data.AppTexts
import com.velrobex.lawhi.data.SurahIndexEntry

internal class SurahIndexRowContent(
    private val surah: SurahIndexEntry,
    private val selected: Boolean,
    private val texts: AppTexts,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Keeping the name to one line stops long names from growing the row. The weight gives the
        // name the width left over by the column and the icon.
        Text(
            text = surah.name,
            color = if (selected) Rasm else Ink,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            textAlign = TextAlign.Start,
            style = MaterialTheme.typography.titleLarge.copy(
                fontSize = 25.sp,
                lineHeight = 36.sp,
            ),
        )

        Column(
            modifier = Modifier.width(56.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = texts.get(AppTextKey.INDEX_AYAH_COUNT),
                color = Muted,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(
                text = digits(surah.ayahCount),
                color = if (selected) Rasm else Ink,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        OriginIcon(madani = surah.madani, modifier = Modifier.padding(start = 6.dp, end = 4.dp))
    }
}
