package com.velrobex.lawhi.ui

import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import com.velrobex.lawhi.LawhiUiState
import com.velrobex.lawhi.data.AppTextKey
import com.velrobex.lawhi.data.AppTexts
import com.velrobex.lawhi.data.LinkCard

@Composable
private fun navigationSurahLabel(state: LawhiUiState, texts: AppTexts, surahId: MutableIntState) {
    // An id that matches no surah shows the pick prompt instead.
    Text(state.surahs.firstOrNull { it.id == surahId.intValue }?.name ?: texts.get(AppTextKey.GODIALOG_PICK_SURAH))
}

@Composable
private fun navigationKindLabel(texts: AppTexts, kind: MutableState<String>) {
    // Only "thumn" asks for a cue word; every other kind asks for a number.
    Text(texts.get(if (kind.value == "thumn") AppTextKey.GODIALOG_CUE_WORD else AppTextKey.GODIALOG_NUMBER))
}

// Only the value belonging to the selected kind is passed; all others are null.
private fun navigationSubmit(
    onSubmit: (Int?, Int?, Int?, Int?, Int?, String?) -> Unit,
    surahId: MutableIntState,
    kind: MutableState<String>,
    surahNumber: MutableState<String>,
    number: MutableState<String>,
) {
    // Non-numeric text becomes null rather than failing. The "surah" kind sends both the picked id
    // and the typed number. The "thumn" kind sends the raw text unparsed.
    onSubmit(
        if (kind.value == "surah") surahId.intValue else null,
        if (kind.value == "surah") surahNumber.value.toIntOrNull() else null,
        if (kind.value == "page") number.value.toIntOrNull() else null,
        if (kind.value == "juz") number.value.toIntOrNull() else null,
        if (kind.value == "hizb") number.value.toIntOrNull() else null,
        if (kind.value == "thumn") number.value else null,
    )
}

@Composable
private fun navigationCancelButton(onClick: () -> Unit, texts: AppTexts) {
    TextButton(onClick = onClick) { Text(texts.get(AppTextKey.COMMON_CANCEL)) }
}

@Composable
private fun PositionCardSheet(cards: List<LinkCard>, onDismiss: () -> Unit, onOpenAyah: (Int) -> Unit, onOpenMatn: (Int) -> Unit) {
    // Keyed on cards, so a new list restarts at the first card.
    val index = remember(cards) { mutableIntStateOf(0) }
    val texts = LocalAppTexts.current
    // The coercion keeps a stale index inside the list's bounds. An empty list has no valid range,
    // so coerceIn throws: callers must pass at least one card.
    val card = cards[index.intValue.coerceIn(cards.indices)]
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = cardPaper) {
        positionCardSheetContent(cards, card, texts, index, onDismiss, onOpenMatn, onOpenAyah, this)
    }
}
