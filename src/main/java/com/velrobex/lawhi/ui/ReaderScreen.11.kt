package com.velrobex.lawhi.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.velrobex.lawhi.data.AppTextKey
import com.velrobex.lawhi.data.AppTexts
import com.velrobex.lawhi.data.BaytReference
import com.velrobex.lawhi.data.LinkCard
import com.velrobex.lawhi.data.Position

/**
 * Renders one link card inside a sheet. Tapping a tab only writes selectedTabState; the body
 * always renders selectedCard, so the caller must pass the card matching the tab index.
 */
@Composable
private fun ColumnScope.PositionCardSheetContent(
    cards: List<LinkCard>,
    selectedCard: LinkCard,
    texts: AppTexts,
    selectedTabState: MutableIntState,
    onDismiss: () -> Unit,
    onOpenBayt: (BaytReference) -> Unit,
    onOpenPosition: (Position) -> Unit
) {
    // The content scrolls so long cards fit inside the sheet.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A single card gets no tab row, only its body.
        if (cards.size > 1) {
            // The selected index should stay within 0 until cards.size, because the tab row uses
            // it to place its indicator.
            PrimaryTabRow(selectedTabIndex = selectedTabState.intValue) {
                cards.forEachIndexed { index, card ->
                    Tab(
                        selected = selectedTabState.intValue == index,
                        onClick = { selectedTabState.intValue = index },
                        text = { Text(typeLabel(card.type, texts)) }
                    )
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        Text(withQuranicQuotes(selectedCard.title), style = MaterialTheme.typography.titleLarge)
        // The ruling is only shown for rasm/dabt cards.
        val ruling = if (selectedCard.type == "rasm_dabt") selectedCard.ruling?.let { rulingLabel(it, texts) } else null
        // isNullOrBlank also hides the line when rulingLabel yields a blank label.
        if (!ruling.isNullOrBlank()) {
            Text(
                "${texts.get(AppTextKey.CARD_RULING)}: $ruling",
                color = rasm,
                fontWeight = FontWeight.Bold
            )
        }
        val recordedCount = selectedCard.positions.size
        // The count line appears only when a stated count exists. It is green when the stated and
        // recorded counts match and rasm-coloured otherwise, e.g. stated 5 with 4 positions shows
        // "5 · 4" in rasm.
        selectedCard.statedCount?.let { statedCount ->
            Text(
                "${texts.get(AppTextKey.CARD_STATED_COUNT)}: $statedCount · ${texts.get(AppTextKey.CARD_RECORDED_COUNT)}: $recordedCount",
                color = if (statedCount == recordedCount) green else rasm
            )
        }

        SectionLabel(texts.get(AppTextKey.CARD_BAYTS_TITLE))
        // An empty bayt list shows a placeholder, unlike children, which are hidden when empty.
        if (selectedCard.bayts.isEmpty()) {
            Text(texts.get(AppTextKey.CARD_NO_BAYT), color = muted)
        }
        selectedCard.bayts.forEach { bayt ->
            SelectionContainer {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = paper
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(bayt.text, style = MaterialTheme.typography.bodyLarge)
                        Text("${bayt.matnTitle} · ${bayt.babTitle}", color = muted, style = MaterialTheme.typography.labelMedium)
                        // Dismiss runs before navigating, so the sheet closes before the bayt
                        // opens.
                        TextButton(onClick = {
                            onDismiss()
                            onOpenBayt(bayt)
                        }) { Text(texts.get(AppTextKey.CARD_OPEN_MATN)) }
                    }
                }
            }
        }

        SectionLabel(texts.get(AppTextKey.CARD_POSITIONS_TITLE))
        selectedCard.positions.forEach { position ->
            Column(modifier = Modifier.fillMaxWidth()) {
                // Dismiss runs before opening the position, so the sheet closes first.
                TextButton(onClick = {
                    onDismiss()
                    onOpenPosition(position)
                }, modifier = Modifier.fillMaxWidth()) {
                    // The page segment is omitted when the page is null; orEmpty turns the missing
                    // part into "".
                    Text("${texts.get(AppTextKey.COMMON_SURAH_WORD)} ${position.surahName}، ${texts.get(AppTextKey.COMMON_AYAH_WORD)} ${position.ayahNumber}${position.page?.let { " · ${texts.get(AppTextKey.COMMON_PAGE_WORD)} $it" }.orEmpty()}")
                }
                position.differenceText?.let {
                    Text(
                        buildAnnotatedString {
                            append("${texts.get(AppTextKey.CARD_DIFFERENCE)}: «")
                            // Only the quoted difference uses the Quran font at normal weight; the
                            // label and the «» marks keep the labelLarge style.
                            withStyle(SpanStyle(fontWeight = FontWeight.Normal, fontFamily = quranFontFamily)) {
                                append(it)
                            }
                            append("»")
                        },
                        modifier = Modifier.padding(horizontal = 12.dp),
                        color = mutashabihDifference,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
                position.note?.let {
                    Text(
                        withQuranicQuotes(it),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp),
                        color = muted,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }

        // Each explanation gets its own section heading, and its author appears in parentheses
        // only when present.
        selectedCard.explanations.forEach { explanation ->
            SectionLabel(kindLabel(explanation.kind, texts))
            SelectionContainer { Text(explanation.body) }
            explanation.author?.let { Text("($it)", color = muted, style = MaterialTheme.typography.labelMedium) }
        }

        if (selectedCard.children.isNotEmpty()) {
            SectionLabel(texts.get(AppTextKey.CARD_CHILDREN_TITLE))
            selectedCard.children.forEach { child ->
                Text(withQuranicQuotes("• ${child.title}"), modifier = Modifier.padding(vertical = 3.dp))
            }
        }
        Spacer(Modifier.height(28.dp))
    }
}
