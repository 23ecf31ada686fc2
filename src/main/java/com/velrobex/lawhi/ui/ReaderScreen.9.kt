package com.velrobex.lawhi.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velrobex.lawhi.LawhiUiState
import com.velrobex.lawhi.data.AppTextKey

// Dialog that lets the reader pick a navigation mode (page, surah, juz, hizb or thumn),
// enter or choose a target, then navigate.
@Composable
private fun NavigationDialog(
    state: LawhiUiState,
    onDismiss: () -> Unit,
    onNavigate: (page: Int, surahId: Int, ayah: Int, juz: Int, hizb: Int, thumn: String) -> Unit,
) {
    // These mode strings must match the chip values below, the label lookup and the checks in the
    // confirm handler, which compare them literally.
    val mode = remember { mutableStateOf("page") }
    val input = remember { mutableStateOf("") }
    val surahAyah = remember { mutableStateOf("1") }
    // Defaults to the first surah's id, or 1 when the list is empty. remember keeps this value
    // even if state.surahs changes later while the dialog is open.
    val selectedSurahId = remember { mutableIntStateOf(state.surahs.firstOrNull()?.id ?: 1) }
    val surahMenuExpanded = remember { mutableStateOf(false) }
    val texts = LocalAppTexts.current

    // Confirm passes only the active mode's field and 0 or "" for the rest. For example, juz mode
    // with "30" calls onNavigate(0, 0, 0, 30, 0, ""). A blank or overflowing number becomes 0, and
    // a blank ayah becomes 1.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(texts.get(AppTextKey.GODIALOG_TITLE)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    listOf(
                        "page" to texts.get(AppTextKey.GODIALOG_MODE_PAGE),
                        "surah" to texts.get(AppTextKey.GODIALOG_MODE_SURAH),
                        "juz" to texts.get(AppTextKey.GODIALOG_MODE_JUZ),
                        "hizb" to texts.get(AppTextKey.GODIALOG_MODE_HIZB),
                        "thumn" to texts.get(AppTextKey.GODIALOG_MODE_THUMN),
                    ).forEach { (value, label) ->
                        val selected = mode.value == value
                        // Changing mode clears the shared input so a number typed for one mode is
                        // not sent for another. surahAyah is left as it was.
                        FilterChip(
                            selected = selected,
                            onClick = {
                                mode.value = value
                                input.value = ""
                            },
                            label = { Text(label, maxLines = 1) },
                            leadingIcon = if (selected) {
                                { Icon(Icons.Filled.Check, contentDescription = null) }
                            } else {
                                null
                            },
                        )
                    }
                }

                if (mode.value == "surah") {
                    Box(contentAlignment = Alignment.TopStart) {
                        OutlinedButton(
                            onClick = { surahMenuExpanded.value = true },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // Falls back to the prompt text when the selected id is not in the
                            // list, as happens when the list is empty and the id defaulted to 1.
                            Text(
                                text = state.surahs.firstOrNull { it.id == selectedSurahId.intValue }
                                    ?.let { "${it.id}. ${it.name}" }
                                    ?: texts.get(AppTextKey.GODIALOG_SELECT_SURAH),
                            )
                        }
                        // The Box anchors the menu so it opens at the button's top start.
                        DropdownMenu(
                            expanded = surahMenuExpanded.value,
                            onDismissRequest = { surahMenuExpanded.value = false },
                        ) {
                            state.surahs.forEach { surah ->
                                DropdownMenuItem(
                                    text = { Text("${surah.id}. ${surah.name}") },
                                    onClick = {
                                        selectedSurahId.intValue = surah.id
                                        surahMenuExpanded.value = false
                                    },
                                )
                            }
                        }
                    }
                    // Digits only; leaving it empty navigates to ayah 1.
                    OutlinedTextField(
                        value = surahAyah.value,
                        onValueChange = { surahAyah.value = it.filter(Char::isDigit) },
                        label = { Text(texts.get(AppTextKey.GODIALOG_AYAH_NUMBER)) },
                        singleLine = true,
                    )
                } else {
                    // Thumn keeps the raw text, so non-digit characters are allowed. Other modes
                    // keep digits only, so parsing fails only on empty or overflowing input.
                    OutlinedTextField(
                        value = input.value,
                        onValueChange = {
                            input.value = if (mode.value == "thumn") it else it.filter(Char::isDigit)
                        },
                        label = {
                            Text(
                                when (mode.value) {
                                    "juz" -> texts.get(AppTextKey.GODIALOG_INPUT_JUZ)
                                    "page" -> texts.get(AppTextKey.GODIALOG_INPUT_PAGE)
                                    "hizb" -> texts.get(AppTextKey.GODIALOG_INPUT_HIZB)
                                    else -> texts.get(AppTextKey.GODIALOG_INPUT_THUMN)
                                },
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    val number = input.value.toIntOrNull() ?: 0
                    onNavigate(
                        if (mode.value == "page") number else 0,
                        if (mode.value == "surah") selectedSurahId.intValue else 0,
                        if (mode.value == "surah") surahAyah.value.toIntOrNull() ?: 1 else 0,
                        if (mode.value == "juz") number else 0,
                        if (mode.value == "hizb") number else 0,
                        if (mode.value == "thumn") input.value else "",
                    )
                },
            ) { Text(texts.get(AppTextKey.READER_GO)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(texts.get(AppTextKey.GENERAL_CANCEL)) } },
    )
}
