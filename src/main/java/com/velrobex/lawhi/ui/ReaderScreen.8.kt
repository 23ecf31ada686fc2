package com.velrobex.lawhi.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import com.velrobex.lawhi.data.MushafLine
import com.velrobex.lawhi.data.WordToken
import kotlin.ranges.IntRange

@Composable
private fun QuranLine(
    line: MushafLine,
    zoom: Float,
    onWord: (WordToken) -> Unit,
) {
    var layout by remember { mutableStateOf<TextLayoutResult?>(null) }
    // Character range of each word in the built text, used to map taps back to words.
    val ranges = remember(line.words) { mutableListOf<IntRange>() }
    val text = remember(line.words) {
        ranges.clear()
        buildAnnotatedString {
            line.words.forEachIndexed { index, word ->
                if (index > 0) append(" ")
                // The space is appended before start is read, so separators belong to no range.
                val start = length
                append(word.text)
                val end = length
                ranges.add(start until end)
                // Each word gets at most one style: rasm underline over mutashabih difference over
                // common.
                if (word.rasmGroups.isNotEmpty()) {
                    addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, end)
                } else if (word.mutashabihDifferenceGroups.isNotEmpty()) {
                    addStyle(SpanStyle(background = mutashabihDifference.copy(alpha = 0.12f)), start, end)
                } else if (word.mutashabihCommonGroups.isNotEmpty()) {
                    addStyle(SpanStyle(background = gold.copy(alpha = 0.11f)), start, end)
                }
            }
        }
    }
    // Font size is 15.5sp times zoom, never below 15.5sp: zoom 2 gives 31sp.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .pointerInput(line.words) {
                detectTapGestures { tapOffset ->
                    val currentLayout = layout ?: return@detectTapGestures
                    val offset = currentLayout.getOffsetForPosition(tapOffset)
                    // Ranges are added one per word in order, so this index is also the word's
                    // index in line.words; -1 means a space or empty area was tapped.
                    val index = ranges.indexOfFirst { offset in it }
                    if (index >= 0 && line.words[index].clickable) {
                        onWord(line.words[index])
                    }
                }
            },
        fontSize = (15.5f * zoom.coerceAtLeast(1f)).sp,
        fontFamily = quranFontFamily,
        textAlign = TextAlign.Center,
        maxLines = 1,
        softWrap = false,
        onTextLayout = { layout = it },
    )
}
