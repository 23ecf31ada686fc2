package com.velrobex.lawhi.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velrobex.lawhi.data.AppTextKey
import com.velrobex.lawhi.data.AppTexts

@Composable
fun SectionLabel(value: String) = Text(value, color = green, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 18.dp, bottom = 6.dp))
// Any unknown link type is shown as a meaning link.
fun typeLabel(value: String, texts: AppTexts) = when (value) { "rabt_lafzi" -> texts.get(AppTextKey.TERM_RABT_LAFZI); "rasm_dabt" -> texts.get(AppTextKey.TERM_RASM_DABT); "mutashabih" -> texts.get(AppTextKey.TERM_MUTASHABIH); else -> texts.get(AppTextKey.TERM_RABT_MANAWI) }
/**
 * Both spellings give the same label. An unknown ruling is shown as its raw value rather than a
 * fallback term.
 */
private fun rulingLabel(value: String, texts: AppTexts) = when (value) { "thabit" -> texts.get(AppTextKey.TERM_RULING_THABIT); "mahzuf", "mahdhuf" -> texts.get(AppTextKey.TERM_RULING_MAHDHUF); else -> value }
/**
 * Each pair names one kind. Anything else, including an empty string, is shown as a note
 * (mulahaza).
 */
private fun kindLabel(value: String, texts: AppTexts) = when (value) { "explanation", "sharh" -> texts.get(AppTextKey.TERM_SHARH); "text", "sharh_nass" -> texts.get(AppTextKey.TERM_SHARH_NASS); else -> texts.get(AppTextKey.TERM_MULAHAZA) }
