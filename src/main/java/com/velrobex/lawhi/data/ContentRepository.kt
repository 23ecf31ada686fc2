package com.velrobex.lawhi.data

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/** Reviewed mutashabih anchors; they override range and keyword guesses. */
private val reviewedMutashabihAnchors = mapOf(
    MutashabihAnchorKey(6, 2, 47) to MutashabihSelection(common = (0..10).toSet(), difference = setOf(11)),
    MutashabihAnchorKey(6, 2, 122) to MutashabihSelection(common = (0..10).toSet(), difference = setOf(11)),
)

/** Reviewed alternate-rasm anchors. */
private val reviewedRasmAnchors = mapOf(
    RasmAnchorKey(4, 2, 32) to setOf(13, 14),
    RasmAnchorKey(9, 2, 79) to setOf(8),
    RasmAnchorKey(11, 2, 101) to setOf(3),
    RasmAnchorKey(12, 2, 114) to setOf(5),
    RasmAnchorKey(14, 2, 131) to setOf(4),
    RasmAnchorKey(17, 2, 176) to setOf(26, 27),
)

internal fun splitWords(value: String): List<String> {
    // Trimming first stops leading whitespace from yielding an empty first element. The filter
    // turns blank input into an empty list.
    return value.trim().split(Regex("\\s+")).filter { it.isNotBlank() }
}

/**
 * Finds every complete contiguous occurrence of a provided textual keyword. It deliberately does
 * not infer a phrase from adjacent words; callers must pass an explicit keyword.
 */
fun keywordMatchIndices(words: List<String>, keyword: String): Set<Int> {
    val normalizedWords = words.map(::normalizeMatchToken)
    // U+00A0 is turned into a plain space so it separates keyword words.
    val phrase = splitWords(keyword.replace('\u00A0', ' '))
        .map(::normalizeMatchToken)
        .filter { it.isNotBlank() }
    if (normalizedWords.isEmpty() || phrase.isEmpty() || phrase.size > normalizedWords.size) return emptySet()

    val result = mutableSetOf<Int>()
    // With 5 words and a 2-word phrase, start runs 0..3. Overlapping matches are merged into one
    // set.
    for (start in 0..(normalizedWords.size - phrase.size)) {
        val wholeMatches = phrase.indices.all { phraseIndex ->
            matchKeywordToken(
                source = normalizedWords[start + phraseIndex],
                target = phrase[phraseIndex],
                allowSmallSuffix = phraseIndex == phrase.lastIndex,
            )
        }
        if (wholeMatches) result.addAll(start until start + phrase.size)
    }
    return result
}

fun trustedRange(range: IntRange?, words: List<String>, maxLength: Int): Set<Int> = when {
    // The whole range length counts, including indexes past [words]. For example, 3..8 (6 indexes)
    // passes the mutashabih limit but not the rasm limit of 3. An empty result falls back to
    // keyword matching.
    range == null || range.count() > maxLength -> emptySet()
    else -> range.filter { it in words.indices }.toSet()
}

/**
 * Reviewed anchors override guesses; otherwise a short enough range, or else a keyword match,
 * gives the common span. Indexes outside [words] are dropped and the difference never overlaps
 * the common span.
 */
fun mutashabihHighlightIndices(
    groupId: Int,
    surahId: Int,
    ayahNumber: Int,
    words: List<String>,
    keyword: String,
    range: IntRange? = null,
    difference: IntRange? = null,
): MutashabihSelection {
    // An explicit difference bypasses the reviewed anchors entirely.
    if (difference != null) {
        val common = trustedRange(range, words, MAX_TRUSTED_MUTASHABIH_RANGE)
            .ifEmpty { keywordMatchIndices(words, keyword) }
        val selectedDifference = difference.filter { it in words.indices }.toSet()
        return MutashabihSelection(common, selectedDifference)
            .let { selection ->
                MutashabihSelection(
                    common = selection.common.filter { it in words.indices }.toSet(),
                    difference = selection.difference
                        .filter { it in words.indices && it !in selection.common }
                        .toSet(),
                )
            }
    }
    val auditable = reviewedMutashabihAnchors[MutashabihAnchorKey(groupId, surahId, ayahNumber)]
    val selection = auditable ?: MutashabihSelection(
        common = trustedRange(range, words, MAX_TRUSTED_MUTASHABIH_RANGE)
            .ifEmpty { keywordMatchIndices(words, keyword) },
        difference = emptySet(),
    )
    return MutashabihSelection(
        common = selection.common.filter { it in words.indices }.toSet(),
        difference = selection.difference.filter { it in words.indices && it !in selection.common }.toSet(),
    )
}

/**
 * Highlights alternate rasm from a reviewed anchor, else from a short enough range, else from a
 * keyword match. The displayed words themselves are never rewritten.
 */
fun rasmHighlightIndices(
    groupId: Int,
    surahId: Int,
    ayahNumber: Int,
    words: List<String>,
    keyword: String,
    range: IntRange? = null,
): Set<Int> = reviewedRasmAnchors[RasmAnchorKey(groupId, surahId, ayahNumber)]
    ?.filter { it in words.indices }
    ?.toSet()
    ?: trustedRange(range, words, MAX_TRUSTED_RASM_RANGE).ifEmpty { keywordMatchIndices(words, keyword) }

private fun matchKeywordToken(source: String, target: String, allowSmallSuffix: Boolean): Boolean {
    // Spellings that differ only by alif are treated as equal.
    if (source == target || source.replace("ا", "") == target.replace("ا", "")) return true
    // One of these single-letter prefixes may be attached to the source word.
    if (source.length > target.length && source.isNotEmpty() && source.first() in "وفبكل" && source.drop(1) == target) return true
    return allowSmallSuffix && source.startsWith(target) && source.length - target.length <= 2
}

private fun normalizeMatchToken(value: String): String =
    normalize(value.replace('\u0670', '\u0627')).replace('\u06D2', '\u064A').replace("\u0640", "").filter { it.isLetterOrDigit() }

private const val MAX_TRUSTED_MUTASHABIH_RANGE = 6

private const val MAX_TRUSTED_RASM_RANGE = 3

fun normalize(value: String): String {
    // This strips harakat and Quranic annotation marks, then folds hamza-carrying alif, waw and ya
    // forms and ta marbuta.
    return value.replace(Regex("[\\u064B-\\u065F\\u0670\\u06D6-\\u06ED]"), "")
        .replace('أ', 'ا')
        .replace('إ', 'ا')
        .replace('آ', 'ا')
        .replace('ٱ', 'ا')
        .replace('ى', 'ي')
        .replace('ؤ', 'و')
        .replace('ئ', 'ي')
        .replace('ة', 'ه')
        .trim()
}

internal fun arabicNumber(number: Int): String = number.toString()

private fun <T> SQLiteDatabase.rows(
    sql: String,
    args: Array<String>? = null,
    mapper: (Cursor) -> T,
): List<T> = rawQuery(sql, args).use { cursor ->
    buildList {
        while (cursor.moveToNext()) add(mapper(cursor))
    }
}

/**
 * No row gives 0, which looks the same as a real 0.
 */
internal fun SQLiteDatabase.scalarInt(sql: String): Int = rawQuery(sql, null).use { cursor ->
    if (cursor.moveToFirst()) cursor.getInt(0) else 0
}

/**
 * A missing column throws IllegalArgumentException rather than returning a default.
 */
internal fun Cursor.int(name: String): Int = getInt(getColumnIndexOrThrow(name))

internal fun Cursor.text(name: String): String = getString(getColumnIndexOrThrow(name))

internal fun Cursor.nullableText(name: String): String? {
    val column = getColumnIndexOrThrow(name)
    return if (isNull(column)) null else getString(column)
}

internal fun Cursor.nullableInt(name: String): Int? {
    val column = getColumnIndexOrThrow(name)
    return if (isNull(column)) null else getInt(column)
}
