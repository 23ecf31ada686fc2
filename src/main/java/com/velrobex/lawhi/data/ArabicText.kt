package com.velrobex.lawhi.data

import java.text.Normalizer

// --- The Fold: a letter-merging view of Arabic, for search only ------------
//
// Search can't depend on Arabic keyboards: a user on a standard keyboard types أ as ا,
// ة as ه, ى as ي. So search compares a fold of every Arabic letter, and pages display
// the untouched text.
//
// The fold merges the hamza-carrying and wasla alifs into bare alif, alif maqsura and
// the hamza-carrying or barree yaa forms into yaa, ta marbuta into haa, waw with hamza
// into waw, and drops a lone hamza. Letters such as ذ ز / ظ ض / ث س stay distinct.
private val FOLD: Map<Char, String> = mapOf(
    'أ' to "ا", // alif with hamza above
    'إ' to "ا", // alif with hamza below
    'آ' to "ا", // alif with madda
    'ٱ' to "ا", // alif wasla
    'ى' to "ي", // alif maqsura — the usual keyboard-absence
    'ة' to "ه", // ta marbuta — written interchangeably at a word's end
    'ؤ' to "و",
    'ئ' to "ي",
    '\u06D2' to "\u064A",
    '\u06D3' to "\u064A",
    'ء' to "",  // lone hamza — dropped entirely, never guessed into an alif
)

// Search-only patterns; never applied to displayed text.
private val ARABIC_DIGITS = Regex("[٠-٩۰-۹0-9۞۩]") // Arabic + Western + the two marks
private val NON_WORD = Regex("[^\\p{L}\\p{N}_\\s]")
private val SPACES = Regex("\\s+")

fun stripMarks(value: String): String =
    Normalizer.normalize(value, Normalizer.Form.NFC) // composed Arabic letter+mark forms
        .filterNot(::isMark)
        .filterNot { it == TATWEEL }        // tatweel is spacing only
        .filterNot { it in SMALL_LETTERS }  // small waw / small yaa carry no search meaning

/**
 * Folds text to its typing-agnostic search form: marks removed, the Fold applied,
 * punctuation and digits turned to single spaces, and the result trimmed.
 */
fun fold(value: String): String {
    // The dagger alif is rewritten before stripMarks runs, because isMark would otherwise delete
    // it. The waw pair must go first, or it would leave a waw before the new alif.
    val stripped = stripMarks(Normalizer.normalize(value, Normalizer.Form.NFC)
                                        .replace("\u0648\u0670", "ا") // waw carrying a dagger alif reads as alif
                                        .replace(DAGGER_ALIF, 'ا')) // a loose dagger alif reads as alif
    // FOLD values are strings, so a lone hamza maps to "" and vanishes, leaving its neighbours
    // joined.
    return stripped.map { FOLD[it] ?: it }.joinToString("")
        .replace(ARABIC_DIGITS, " ")
        .replace(NON_WORD, " ")
        .replace(SPACES, " ")
        .trim()
}

/**
 * The comparison form for search: [fold] with every bare alif removed, so spellings
 * that differ only in an alif still match.
 */
fun searchKey(value: String): String {
    // Alifs are dropped after folding, so "قال" and "قل" both give "قل", and so does "قأل".
    return fold(value).replace("ا", "")
}

/**
 * Ranges of consecutive words that carry vocalization, kept only where the run
 * holds at least one Warsh-only character.
 */
private val WORD = Regex("\\S+")
private const val DAGGER_ALIF = 'ٰ'
private const val TATWEEL = '\u0640' // spacing only
private const val SMALL_LETTERS = "ۥۦ" // small waw / small yaa
fun warshRuns(value: String): List<IntRange> {
    val runs = mutableListOf<IntRange>()
    var start = -1
    var end = -1
    var hasWarsh = false // the current run holds at least one Warsh-only character
    for (word in WORD.findAll(value)) {
        val marks = word.value
        // A word joins the run if any of its characters is a haraka, a dagger alif or a Warsh-only
        // character.
        if (marks.any(::isVocalized)) {
            if (start < 0) {
                start = word.range.first
            }
            // Once a Warsh-only character is found, the flag stays set until the run closes.
            if (!hasWarsh) hasWarsh = marks.any { it in WARSH_ONLY }
            end = word.range.last
        } else {
            // The first unvocalized word closes the run. A run with no Warsh-only character is
            // dropped, and any run is inclusive from its first word's start to its last word's
            // end, spaces included.
            if (start >= 0 && hasWarsh) runs += start..end
            start = -1
            hasWarsh = false
        }
    }
    // This flushes a run still open at the end of the text.
    if (start >= 0 && hasWarsh) runs += start..end
    return runs
}

// Characters that mark a word as carrying Warsh-specific notation.
private val WARSH_ONLY = setOf(
    '\u0656', '\u0657', '\u065E', '\u06D2', '\u06D6', '\u06DF', '\u06E2',
    '\u06E5', '\u06E6', '\u06E7', '\u06E8', '\u06E9', '\u06EA', '\u06EC',
)
private fun isVocalized(c: Char) = c in '\u064B'..'\u0652' || c == DAGGER_ALIF || c in WARSH_ONLY

// Diacritics in general: the harakat and related marks (U+064B–U+065F), the dagger alif
// (U+0670), the Quranic annotation marks (U+06D6–U+06ED), and any other non-spacing,
// enclosing or spacing combining mark by general category.
private fun isMark(c: Char): Boolean =
    c in '\u064B'..'\u065F' || c == DAGGER_ALIF || c in '\u06D6'..'\u06ED' ||
    Character.getType(c).let {
        it == Character.NON_SPACING_MARK.toInt() || it == Character.COMBINING_SPACING_MARK.toInt() ||
            it == Character.ENCLOSING_MARK.toInt()
    }
