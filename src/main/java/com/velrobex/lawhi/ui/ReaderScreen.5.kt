package com.velrobex.lawhi.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velrobex.lawhi.data.AppTextKey
import com.velrobex.lawhi.data.AppTexts

@Composable
private fun MushafMarkerLegend(markers: List<MushafVisualMarker>) {
    val texts = LocalAppTexts.current
    // Keyed on the marker list, so the set is rebuilt only when the list changes; it keeps one
    // legend chip per kind, however many markers share it.
    val kinds = remember(markers) { markers.map { it.kind }.toSet() }
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Chips always appear in this fixed order, whatever the marker order. An empty list leaves
        // the row empty.
        if (MushafMarkerKind.MUTASHABIH_COMMON in kinds) {
            MarkerLegendItem(Gold, texts.get(AppTextKey.MUSHAF_LEGEND_COMMON))
        }
        if (MushafMarkerKind.MUTASHABIH_DIFFERENCE in kinds) {
            MarkerLegendItem(MutashabihDifference, texts.get(AppTextKey.MUSHAF_LEGEND_DIFFERENCE))
        }
        if (MushafMarkerKind.RASM_DABT in kinds) {
            MarkerLegendItem(Rasm, texts.get(AppTextKey.MUSHAF_LEGEND_RASM), underlined = true)
        }
    }
}

@Composable
private fun MarkerLegendItem(color: Color, label: String, underlined: Boolean = false) {
    Row(
        modifier = Modifier
            .padding(horizontal = 5.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(color.copy(alpha = 0.06f))
            .border(1.dp, color.copy(alpha = 0.28f), RoundedCornerShape(20.dp))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // A 16×9 dp swatch: underlined items get a 2 dp bar along the bottom edge, others a
        // lightly tinted filled block.
        Box(Modifier.width(16.dp).height(9.dp)) {
            if (underlined) {
                Box(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(2.dp)
                        .background(color.copy(alpha = 0.82f))
                )
            } else {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(color.copy(alpha = 0.18f), RoundedCornerShape(2.dp))
                )
            }
        }
        Text(
            text = label,
            color = color,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
