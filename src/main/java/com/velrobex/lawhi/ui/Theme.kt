/*
 * Sets the app's colors, fonts and text styles, and wraps content in a MaterialTheme that uses
 * them. The named colors build a light Material color scheme. The typography rebuilds each
 * Material text style from the enclosing theme's typography, using the Naskh family and larger
 * fixed sizes. withQuranicQuotes sets Quranic runs inside mixed text in the Warsh font.
 * LocalAppTexts gives composables default texts when no other value is provided.
 */
package com.velrobex.lawhi.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.velrobex.lawhi.R
import com.velrobex.lawhi.data.AppTexts
import com.velrobex.lawhi.data.warshRuns

val Paper = Color(0xFFF7F3E9)
val CardPaper = Color(0xFFFFFDF7)
val Ink = Color(0xFF17221D)
val Green = Color(0xFF174F3B)
val GreenSoft = Color(0xFFE3EEE8)
val Gold = Color(0xFFB28233)
val GoldSoft = Color(0xFFF7E9C8)
val MutashabihDifference = Color(0xFF75658F)
val Rasm = Color(0xFF9A3F36)
val Muted = Color(0xFF617068)
val Panel = Color(0xFFEFE8D8)
val RoseSoft = Color(0xFFF6E6E2)

/**
 * Only these slots are set, so every other color role keeps the lightColorScheme default.
 */
private val LawhiColors = lightColorScheme(
    primary = Green,
    onPrimary = Color.White,
    secondary = Gold,
    tertiary = Rasm,
    background = Paper,
    onBackground = Ink,
    surface = CardPaper,
    onSurface = Ink,
)

/**
 * Only normal and bold have their own font files. Any other requested weight falls back to
 * Compose's closest-weight match among these two.
 */
val LawhiFontFamily = FontFamily(
    Font(R.font.kfgqpc_uthman_taha_naskh_regular, FontWeight.Normal),
    Font(R.font.kfgqpc_uthman_taha_naskh_bold, FontWeight.Bold),
)

val QuranFontFamily = FontFamily(Font(R.font.kfgqpc_warsh_uthmanic, FontWeight.Normal))

/**
 * The whole string is appended first, so text outside the runs keeps the surrounding style's font.
 */
fun withQuranicQuotes(value: String): AnnotatedString = buildAnnotatedString {
    append(value)
    // Each run's last index is inclusive, while addStyle takes an exclusive end, hence the +1. For
    // a run 3..7, characters 3 through 7 get the Quran font and the end passed is 8.
    warshRuns(value).forEach { addStyle(SpanStyle(fontFamily = QuranFontFamily, fontWeight = FontWeight.Normal), it.first, it.last + 1) }
}

/**
 * Display and headline styles keep their base sizes and only become bold. Title, body and label
 * styles get fixed sizes and line heights. Body styles keep the base weight.
 */
private fun lawhiTypography(base: Typography) = Typography(
    displayLarge = lawhiTypography(base.displayLarge, fontWeight = FontWeight.Bold),
    displayMedium = lawhiTypography(base.displayMedium, fontWeight = FontWeight.Bold),
    displaySmall = lawhiTypography(base.displaySmall, fontWeight = FontWeight.Bold),
    headlineLarge = lawhiTypography(base.headlineLarge, fontWeight = FontWeight.Bold),
    headlineMedium = lawhiTypography(base.headlineMedium, fontWeight = FontWeight.Bold),
    headlineSmall = lawhiTypography(base.headlineSmall, fontWeight = FontWeight.Bold),
    titleLarge = lawhiTypography(base.titleLarge, fontSize = 27.sp, lineHeight = 40.sp, fontWeight = FontWeight.Bold),
    titleMedium = lawhiTypography(base.titleMedium, fontSize = 22.sp, lineHeight = 34.sp, fontWeight = FontWeight.Bold),
    titleSmall = lawhiTypography(base.titleSmall, fontSize = 18.sp, lineHeight = 28.sp, fontWeight = FontWeight.Bold),
    bodyLarge = lawhiTypography(base.bodyLarge, fontSize = 20.sp, lineHeight = 34.sp),
    bodyMedium = lawhiTypography(base.bodyMedium, fontSize = 18.sp, lineHeight = 30.sp),
    bodySmall = lawhiTypography(base.bodySmall, fontSize = 16.sp, lineHeight = 26.sp),
    labelLarge = lawhiTypography(base.labelLarge, fontSize = 17.sp, lineHeight = 26.sp, fontWeight = FontWeight.Bold),
    labelMedium = lawhiTypography(base.labelMedium, fontSize = 15.sp, lineHeight = 23.sp, fontWeight = FontWeight.Bold),
    labelSmall = lawhiTypography(base.labelSmall, fontSize = 14.sp, lineHeight = 21.sp, fontWeight = FontWeight.Bold),
)

/**
 * Each default reads from the incoming style, so a value that is not passed stays as it was. Only
 * fontFamily is always replaced.
 */
private fun lawhiTypography(
    style: TextStyle,
    fontSize: TextUnit = style.fontSize,
    lineHeight: TextUnit = style.lineHeight,
    fontWeight: FontWeight? = style.fontWeight,
) = style.copy(
    fontFamily = LawhiFontFamily,
    fontSize = fontSize,
    lineHeight = lineHeight,
    fontWeight = fontWeight,
)

/**
 * Used when no provider sits above a composable. Because it is static, providing a new value
 * recomposes the whole subtree below it.
 */
val LocalAppTexts = staticCompositionLocalOf { AppTexts.DEFAULT }

@Composable
fun LawhiTheme(content: @Composable () -> Unit) {
    // The typography passed in is read from the enclosing theme, or from the Material defaults
    // when there is no outer theme, and then adapted.
    MaterialTheme(
        colorScheme = LawhiColors,
        typography = lawhiTypography(MaterialTheme.typography),
        content = content,
    )
}
