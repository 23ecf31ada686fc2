/*
 * Turns the read-only content database into the models the screens show: mushaf pages built from
 * line rows and word tokens, link cards, matn trees, per-surah lists, page lookups and a combined
 * search. Each public repository call goes through ContentDatabase.read, which installs the
 * bundled database when needed and opens a read-only connection for one block, so no cursor
 * outlives a call. Word highlighting is worked out at read time: each ayah's display text is split
 * into words, and link rows become index sets through the top-level functions, where reviewed
 * anchors, stored ranges and keyword matching are tried in turn. Keyword comparison runs on text
 * folded by normalize and normalizeMatchToken, not on the raw words.
 */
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

/**
 * Trims, splits on runs of whitespace and drops blank pieces; e.g. "  a  b " gives [a, b] and an
 * empty or all-space string gives an empty list. wordsForRange indexes each ayah's words with this
 * split, so stored word ranges and anchor indexes are read against it, and changing it changes
 * which word each index names.
 */
internal fun splitWords(value: String): List<String> {
    return value.trim().split(Regex("\\s+")).filter { it.isNotBlank() }
}

/**
 * Finds every complete contiguous occurrence of a provided textual keyword. It deliberately does
 * not infer a phrase from adjacent words; callers must pass an explicit keyword.
 */
fun keywordMatchIndices(words: List<String>, keyword: String): Set<Int> {
    // Both sides are folded the same way so comparison is on folded forms; no-break spaces in the
    // keyword become plain spaces first because \s in the split pattern does not match U+00A0, and
    // a phrase written with them would stay one token.
    val normalizedWords = words.map(::normalizeMatchToken)
    val phrase = splitWords(keyword.replace('\u00A0', ' '))
        .map(::normalizeMatchToken)
        .filter { it.isNotBlank() }
    // Returns nothing for an ayah with no words, a keyword that folds to no tokens (e.g. only
    // punctuation), or a phrase longer than the ayah; the last check also keeps the loop's upper
    // bound from going negative.
    if (normalizedWords.isEmpty() || phrase.isEmpty() || phrase.size > normalizedWords.size) return emptySet()

    val result = mutableSetOf<Int>()
    // Slides a window the phrase's length over every start; with 10 words and a 3-word phrase the
    // starts are 0..7. Every occurrence is collected, and overlapping matches merge in the set.
    for (start in 0..(normalizedWords.size - phrase.size)) {
        // Each phrase word must match the ayah word at the same offset; only the last phrase word
        // may carry a short trailing addition.
        val wholeMatches = phrase.indices.all { phraseIndex ->
            matchKeywordToken(
                source = normalizedWords[start + phraseIndex],
                target = phrase[phraseIndex],
                allowSmallSuffix = phraseIndex == phrase.lastIndex,
            )
        }
        // Adds the whole window, not just its first index, so the full phrase is highlighted.
        if (wholeMatches) result.addAll(start until start + phrase.size)
    }
    return result
}

/**
 * Accepts a stored range only when present and at most maxLength words long, keeping just indexes
 * that exist in words; with maxLength 6, 2..8 (7 words) yields an empty set, and 3..5 over a
 * 4-word ayah yields {3}. An empty result sends callers to keyword matching, which also happens
 * when every index of a short range lies past the last word.
 */
fun trustedRange(range: IntRange?, words: List<String>, maxLength: Int): Set<Int> = when {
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
    // With an explicit difference range the reviewed table is not consulted; the common span comes
    // from the stored range or, failing that, the keyword.
    if (difference != null) {
        val common = trustedRange(range, words, MAX_TRUSTED_MUTASHABIH_RANGE)
            .ifEmpty { keywordMatchIndices(words, keyword) }
        // Difference indexes past the ayah's last word are dropped before the overlap rule is
        // applied.
        val selectedDifference = difference.filter { it in words.indices }.toSet()
        // The second pass removes any difference index that is also common; e.g. common {0,1,2,3}
        // with difference 3..5 gives difference {4,5}. Common is already bounded here by
        // trustedRange or keywordMatchIndices.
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
    // The key is group, surah and ayah number together, so a reviewed entry applies to that one
    // link in that one ayah.
    val reviewed = reviewedMutashabihAnchors[MutashabihAnchorKey(groupId, surahId, ayahNumber)]
    // A reviewed entry is taken as it is; if the bounding below trims it to nothing, the result
    // stays empty and no range or keyword fallback runs.
    val selection = reviewed ?: MutashabihSelection(
        common = trustedRange(range, words, MAX_TRUSTED_MUTASHABIH_RANGE)
            .ifEmpty { keywordMatchIndices(words, keyword) },
        difference = emptySet(),
    )
    // Final bounding: every index must name an existing word and the difference never overlaps the
    // common span.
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

/**
 * Decides whether one ayah word matches one keyword word, both already folded; the checks run from
 * strictest to loosest and the first that passes wins.
 */
private fun matchKeywordToken(source: String, target: String, allowSmallSuffix: Boolean): Boolean {
    // Exact equality, or equality once every occurrence of the literal character is removed from
    // both sides, so words differing only by that character still match.
    if (source == target || source.replace("ا", "") == target.replace("ا", "")) return true
    // Also accepts a source that is exactly the target with one extra leading character from the
    // listed set; e.g. a 3-letter target matches a 4-letter source whose first letter is in the
    // set and whose remaining 3 letters equal the target.
    if (source.length > target.length && source.isNotEmpty() && source.first() in "وفبكل" && source.drop(1) == target) return true
    // Only for the phrase's final word: the source may start with the target and add at most two
    // characters, so a 4-character target matches sources of 4 to 6 characters that begin with it,
    // but not 7.
    return allowSmallSuffix && source.startsWith(target) && source.length - target.length <= 2
}

private fun normalizeMatchToken(value: String): String =
    normalize(value.replace('\u0670', '\u0627')).replace('\u06D2', '\u064A').replace("\u0640", "").filter { it.isLetterOrDigit() }

/**
 * Stored mutashabih ranges longer than this many words are ignored in favour of keyword matching.
 */
private const val MAX_TRUSTED_MUTASHABIH_RANGE = 6

/**
 * Rasm ranges get a tighter cutoff: three words at most.
 */
private const val MAX_TRUSTED_RASM_RANGE = 3

/**
 * Removes every character in the listed code-point ranges, maps several single characters onto a
 * shared replacement each, and trims; keyword matching relies on this folding, so editing the
 * mapping changes what matches.
 */
fun normalize(value: String): String {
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

/**
 * Returns Int.toString unchanged, in ASCII digits; wordsForRange places it inside the ayah-end
 * marker.
 */
internal fun arabicNumber(number: Int): String = number.toString()

/**
 * Runs the query, maps each row in cursor order, and closes the cursor through use even if the
 * mapper throws.
 */
private fun <T> SQLiteDatabase.rows(
    sql: String,
    args: Array<String>? = null,
    mapper: (Cursor) -> T,
): List<T> = rawQuery(sql, args).use { cursor ->
    buildList {
        // moveToNext from the position before the first row visits every row including the first;
        // no rows give an empty list.
        while (cursor.moveToNext()) add(mapper(cursor))
    }
}

/**
 * Reads column 0 of the first row as an int, or 0 when the query returns no rows.
 */
internal fun SQLiteDatabase.scalarInt(sql: String): Int = rawQuery(sql, null).use { cursor ->
    if (cursor.moveToFirst()) cursor.getInt(0) else 0
}

/**
 * getColumnIndexOrThrow throws IllegalArgumentException when the name is absent from the result,
 * so each caller's SELECT must produce exactly these names or aliases.
 */
internal fun Cursor.int(name: String): Int = getInt(getColumnIndexOrThrow(name))

/**
 * Same lookup as int; a column that may be NULL goes through nullableText instead.
 */
internal fun Cursor.text(name: String): String = getString(getColumnIndexOrThrow(name))

/**
 * Checks isNull first so a SQL NULL becomes Kotlin null rather than whatever getString gives for
 * it.
 */
internal fun Cursor.nullableText(name: String): String? {
    val column = getColumnIndexOrThrow(name)
    return if (isNull(column)) null else getString(column)
}

/**
 * Keeps NULL apart from 0, which matters for optional counts, page numbers and word bounds.
 */
internal fun Cursor.nullableInt(name: String): Int? {
    val column = getColumnIndexOrThrow(name)
    return if (isNull(column)) null else getInt(column)
}


/**
 * Each public function opens one connection through ContentDatabase.read and builds model objects
 * before it closes; nothing is cached between calls, so each call reads whatever database file is
 * active at that moment.
 */
class ContentRepository(private val contentDatabase: ContentDatabase) {
    /**
     * Value of the first metadata row with this key, or null when none exists.
     */
    fun metadata(key: String): String? = contentDatabase.read { db ->
        db.rawQuery("SELECT value FROM metadata WHERE key=?", arrayOf(key)).use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }

    /**
     * One summary per surah row, in id order.
     */
    fun surahs(): List<SurahSummary> = contentDatabase.read { db ->
        db.rawQuery("SELECT id,name_ar,ayah_count FROM surah ORDER BY id", null).use {
            buildList { while (it.moveToNext()) add(SurahSummary(it.int("id"), it.text("name_ar"), it.int("ayah_count"))) }
        }
    }

    /**
     * The start page is the lowest page holding any line of the surah; a surah with no mushaf
     * lines gets page 1 through coalesce.
     */
    fun surahIndex(): List<SurahIndexEntry> = contentDatabase.read { db ->
        db.rawQuery(
            """
            SELECT s.id,s.name_ar,s.ayah_count,
                   coalesce((SELECT min(ml.page_number) FROM mushaf_line ml WHERE ml.surah_id=s.id),1) start_page
            FROM surah s ORDER BY s.id
            """.trimIndent(),
            null
        ).use {
            buildList {
                while (it.moveToNext()) {
                    add(
                        SurahIndexEntry(
                            it.int("id"),
                            it.text("name_ar"),
                            it.int("ayah_count"),
                            it.int("start_page")
                        )
                    )
                }
            }
        }
    }

    /**
     * For each juz, takes its lowest ayah id and reports that ayah's surah name and number plus
     * the lowest page whose line range covers it, or 1 if none; ayahs with a NULL juz are left
     * out.
     */
    fun juzIndex(): List<JuzIndexEntry> = contentDatabase.read { db ->
        db.rawQuery(
            """
            SELECT a.juz,s.name_ar,a.number,
                   coalesce((SELECT min(ml.page_number) FROM mushaf_line ml WHERE ml.start_ayah_id<=a.id AND ml.end_ayah_id>=a.id),1) start_page
            FROM ayah a JOIN surah s ON s.id=a.surah_id
            WHERE a.juz IS NOT NULL AND a.id IN (SELECT min(id) FROM ayah WHERE juz IS NOT NULL GROUP BY juz)
            ORDER BY a.juz
            """.trimIndent(),
            null
        ).use {
            buildList {
                while (it.moveToNext()) {
                    add(
                        JuzIndexEntry(
                            it.int("juz"),
                            it.text("name_ar"),
                            it.int("number"),
                            it.int("start_page")
                        )
                    )
                }
            }
        }
    }

    /**
     * coalesce makes an empty page table report 1 instead of NULL.
     */
    fun maxPage(): Int = contentDatabase.read { db ->
        db.rawQuery("SELECT coalesce(max(number),1) FROM page", null)
            .use { if (it.moveToFirst()) it.getInt(0) else 1 }
    }

    /**
     * Builds one mushaf page from its line rows; app texts are read first because title lines need
     * the surah word.
     */
    fun page(number: Int): MushafPage = contentDatabase.read { db ->
        val texts = readAppTexts(db)
        // The requested number is clamped to 1..max; e.g. 0 gives page 1 and a number past the end
        // gives the last page, so the returned page number can differ from the argument.
        val max = db.scalarInt("SELECT coalesce(max(number),1) FROM page")
        val safe = number.coerceIn(1, max)
        // The note is null when the page row is missing or its note is NULL.
        val note = db.rawQuery("SELECT note FROM page WHERE number=?", arrayOf(safe.toString())).use {
            if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
        }
        // Only lines whose surah_id joins a surah row are returned, in line_number order.
        val lines = db.rawQuery(
            """
            SELECT ml.line_number,ml.line_type,ml.surah_id,ml.start_ayah_id,ml.start_word,
                   ml.end_ayah_id,ml.end_word,s.name_ar
            FROM mushaf_line ml JOIN surah s ON s.id=ml.surah_id
            WHERE ml.page_number=? ORDER BY ml.line_number
            """.trimIndent(), arrayOf(safe.toString())
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    val lineNumber = cursor.int("line_number")
                    val type = cursor.text("line_type")
                    // Non-ayah lines carry text and no words; ayah lines carry words and no text.
                    if (type != "ayah") add(
                        MushafLine(
                            lineNumber,
                            type,
                            if (type == "surah_title" || type == "surah_name") {
                                // Both title line types get the app's surah word followed by the
                                // surah name; every other non-ayah type gets the fixed literal
                                // below.
                                texts[AppTextKey.COMMON_SURAH_WORD] + " " + cursor.text("name_ar")
                            } else "\u0628\u0650\u0633\u0652\u0645\u0650 \u0627\u0644\u0644\u064e\u0651\u0647\u0650 \u0627\u0644\u0631\u064e\u0651\u062d\u0652\u0645\u064e\u0646\u0650 \u0627\u0644\u0631\u064e\u0651\u062d\u0650\u064a\u0645\u0650"
                        )
                    )
                    else add(
                        MushafLine(
                            lineNumber,
                            type,
                            null,
                            wordsForRange(
                                db,
                                cursor.int("start_ayah_id"),
                                cursor.int("start_word"),
                                cursor.int("end_ayah_id"),
                                cursor.int("end_word")
                            )
                        )
                    )
                }
            }
        }
        // True only when a 'fixture' metadata row exists with exactly that value.
        val debug = db.rawQuery(
            "SELECT value FROM metadata WHERE key='fixture'", null
        ).use { it.moveToFirst() && it.getString(0) == "debug" }
        // The heading comes from the page's first line; when that line has no start ayah, the
        // first ayah of its surah is used instead, so a page opening with a title line still gets
        // a surah name and juz.
        val heading = db.rawQuery(
            """
            SELECT s.name_ar, a.juz FROM mushaf_line ml
            JOIN ayah a ON a.id = coalesce(ml.start_ayah_id, (SELECT min(id) FROM ayah WHERE surah_id = ml.surah_id))
            JOIN surah s ON s.id = a.surah_id
            WHERE ml.page_number=? ORDER BY ml.line_number LIMIT 1
            """.trimIndent(),
            arrayOf(safe.toString())
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                // The juz is null when the ayah has none; the whole heading is null for a page
                // with no lines.
                cursor.getString(0) to if (cursor.isNull(1)) null else cursor.getInt(1)
            } else null
        }
        MushafPage(
            safe,
            max,
            note,
            lines,
            debug,
            heading?.first,
            heading?.second
        )
    }

    /**
     * One ayah row with its display text already split, so word indexes line up with stored
     * ranges.
     */
    private data class AyahWords(
        val id: Int,
        val surahId: Int,
        val number: Int,
        val words: List<String>
    )

    /**
     * Returns the words of a line running from startWord of startAyah to endWord of endAyah, both
     * inclusive, across every ayah id in between.
     */
    private fun wordsForRange(
        db: SQLiteDatabase,
        startAyah: Int,
        startWord: Int,
        endAyah: Int,
        endWord: Int
    ): List<WordToken> {
        /**
         * Loads every ayah whose id lies in the inclusive id range, in id order.
         */
        val ayahs = db.rawQuery(
            """
            SELECT id,surah_id,number,text_display FROM ayah
            WHERE id BETWEEN ? AND ? ORDER BY id
            """.trimIndent(), arrayOf(startAyah.toString(), endAyah.toString())
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) add(
                    AyahWords(
                        cursor.int("id"),
                        cursor.int("surah_id"),
                        cursor.int("number"),
                        splitWords(cursor.text("text_display"))
                    )
                )
            }
        }
        /**
         * Fetches the links of all these ayahs in one query instead of one per ayah.
         */
        val links = linksForAyahs(db, ayahs.map { it.id })
        return ayahs.flatMap { ayah ->
            val ayahLinks = links[ayah.id].orEmpty()
            // One selection per mutashabih group for this ayah; if the same group links the ayah
            // twice, associate keeps the last link.
            val mutashabihHighlights = ayahLinks
                .filter { it.type == "mutashabih" }
                .associate { link ->
                    link.groupId to mutashabihHighlightIndices(
                        link.groupId,
                        ayah.surahId,
                        ayah.number,
                        ayah.words,
                        link.keyword,
                        link.range,
                        link.differenceRange
                    )
                }
            // Rasm indexes per group, chosen the same way with the shorter range cutoff.
            val rasmIndices = ayahLinks
                .filter { it.type == "rasm_dabt" }
                .associate { link ->
                    link.groupId to rasmHighlightIndices(
                        link.groupId,
                        ayah.surahId,
                        ayah.number,
                        ayah.words,
                        link.keyword,
                        link.range
                    )
                }
            // Only the line's first and last ayahs are cut; a line from ayah 5 word 3 to ayah 6
            // word 2, where ayah 5 has 8 words, yields words 3..7 of ayah 5 then 0..2 of ayah 6.
            val first = if (ayah.id == startAyah) startWord else 0
            val last = if (ayah.id == endAyah) endWord else ayah.words.lastIndex
            // An ayah yields nothing when its start lies past its last word or after its end; an
            // end past the last word is clamped by minOf.
            if (first > last || first !in ayah.words.indices) emptyList() else {
                (first..minOf(last, ayah.words.lastIndex)).map { index ->
                    val marker = if (index == ayah.words.lastIndex) " \uFD3F${arabicNumber(ayah.number)}\uFD3E" else ""
                    // The ayah-end marker is appended only to the ayah's last word, so a line that
                    // stops earlier shows none. Each word lists, by group id, the mutashabih
                    // groups marking it common, those marking it as difference, and the rasm
                    // groups covering it.
                    WordToken(
                        ayah.words[index] + marker,
                        ayah.id,
                        ayah.surahId,
                        ayah.number,
                        index,
                        ayahLinks
                            .filter { it.type == "mutashabih" && index in mutashabihHighlights[it.groupId]?.common.orEmpty() }
                            .map { it.groupId },
                        ayahLinks
                            .filter { it.type == "mutashabih" && index in mutashabihHighlights[it.groupId]?.difference.orEmpty() }
                            .map { it.groupId },
                        ayahLinks
                            .filter { it.type == "rasm_dabt" && index in rasmIndices[it.groupId].orEmpty() }
                            .map { it.groupId }
                    )
                }
            }
        }
    }

    /**
     * One verse_link row joined with its group's type and keyword; a NULL keyword becomes an empty
     * string, for which keyword matching returns nothing.
     */
    private data class WordLink(
        val ayahId: Int,
        val groupId: Int,
        val type: String,
        val keyword: String,
        val start: Int?,
        val end: Int?,
        val differenceStart: Int? = null,
        val differenceEnd: Int? = null
    ) {
        /**
         * Null when either bound is missing or the end precedes the start; e.g. 4..2 counts as no
         * range, so the caller falls back to keyword matching.
         */
        val range: IntRange?
            get() {
                val startWord = start ?: return null
                val endWord = end ?: return null
                return if (endWord >= startWord) IntRange(startWord, endWord) else null
            }

        /**
         * Same rule for the difference bounds; a null here sends mutashabihHighlightIndices down
         * its reviewed-anchor path.
         */
        val differenceRange: IntRange?
            get() {
                val startWord = differenceStart ?: return null
                val endWord = differenceEnd ?: return null
                return if (endWord >= startWord) IntRange(startWord, endWord) else null
            }
    }

    /**
     * Returns links grouped by ayah id; ayahs without links are absent from the map, which callers
     * handle with orEmpty.
     */
    private fun linksForAyahs(db: SQLiteDatabase, ids: List<Int>): Map<Int, List<WordLink>> {
        // With no ids there is nothing to look up, so no query runs.
        if (ids.isEmpty()) return emptyMap()
        // One placeholder per id, with ids bound as strings rather than written into the SQL text.
        val placeholders = ids.joinToString(",") { "?" }
        val links = db.rawQuery(
            """
            SELECT vl.*,lg.link_type,lg.keyword_ar
            FROM verse_link vl JOIN link_group lg ON lg.id=vl.group_id
            WHERE vl.ayah_id IN ($placeholders)
            """.trimIndent(), ids.map(Int::toString).toTypedArray()
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    // vl.* returns whatever columns verse_link has, so the difference columns are
                    // read only when present; without them every link has no difference range.
                    val hasDifferenceRange =
                        cursor.getColumnIndex("diff_start_word") >= 0
                    add(
                        WordLink(
                            cursor.int("ayah_id"), cursor.int("group_id"),
                            cursor.text("link_type"), cursor.nullableText("keyword_ar") ?: "",
                            cursor.nullableInt("start_word"), cursor.nullableInt("end_word"),
                            if (hasDifferenceRange) {
                                cursor.nullableInt("diff_start_word")
                            } else {
                                null
                            },
                            if (hasDifferenceRange) {
                                cursor.nullableInt("diff_end_word")
                            } else {
                                null
                            }
                        )
                    )
                }
            }
        }
        return links.groupBy { it.ayahId }
    }

    /**
     * Cards for every group touching the word, mutashabih before rasm, each group once; groups
     * with no link_group row are skipped. Each card opens its own connection.
     */
    fun cardsForWord(word: WordToken): List<LinkCard> =
        word.mutashabihGroups.plus(word.rasmGroups).distinct().mapNotNull(::linkCard)

    /**
     * Assembles the full card for one group, or null when no link_group row has this id.
     */
    fun linkCard(groupId: Int): LinkCard? = contentDatabase.read { db ->
        val texts = readAppTexts(db)
        // The title falls back from title_ar to keyword_ar to the app's untitled text.
        data class GroupHeader(val id: Int, val type: String, val title: String, val stated: Int?)
        val header = db.rawQuery(
            "SELECT id,link_type,title_ar,keyword_ar,stated_count FROM link_group WHERE id=?",
            arrayOf(groupId.toString())
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) add(
                    GroupHeader(
                        cursor.int("id"),
                        cursor.text("link_type"),
                        cursor.nullableText("title_ar") ?: cursor.nullableText("keyword_ar")
                        ?: texts[AppTextKey.COMMON_UNTITLED_ISSUE],
                        cursor.nullableInt("stated_count")
                    )
                )
            }
        }.firstOrNull() ?: return@read null
        // Runs on the same open connection.
        val positions = positionsForGroup(db, groupId)
        // The group's linked bayts in link order, then bayt id, each with its bab and matn.
        val baytRows = db.rawQuery(
            """
            SELECT b.id,b.text_ar,m.id matn_id,m.title_ar matn_title,bab.id bab_id,bab.title_ar bab_title
            FROM link_group_bayt lgb
            JOIN bayt b ON b.id=lgb.bayt_id JOIN bab ON bab.id=b.bab_id JOIN matn m ON m.id=bab.matn_id
            WHERE lgb.group_id=? ORDER BY lgb.ord,b.id
            """.trimIndent(), arrayOf(groupId.toString())
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) add(
                    BaytReference(
                        cursor.int("id"), cursor.text("text_ar"),
                        cursor.int("matn_id"), cursor.text("matn_title"),
                        cursor.int("bab_id"), cursor.text("bab_title")
                    )
                )
            }
        }
        // The group's sharh entries in id order.
        val sharh = db.rawQuery(
            "SELECT kind,body_ar,author_ar FROM sharh WHERE group_id=? ORDER BY id",
            arrayOf(groupId.toString())
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) add(
                    SharhEntry(
                        cursor.text("kind"),
                        cursor.text("body_ar"),
                        cursor.nullableText("author_ar")
                    )
                )
            }
        }
        // Up to 12 groups whose parent_id is this group, ordered by ord then id.
        val siblings = db.rawQuery(
            """
            SELECT id,title_ar,keyword_ar,link_type FROM link_group
            WHERE parent_id=? ORDER BY ord,id LIMIT 12
            """.trimIndent(), arrayOf(groupId.toString())
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) add(
                    LinkCardSummary(
                        cursor.int("id"),
                        cursor.nullableText("title_ar") ?: cursor.nullableText("keyword_ar")
                        ?: texts[AppTextKey.COMMON_UNTITLED_ISSUE],
                        cursor.text("link_type")
                    )
                )
            }
        }
        // One non-NULL ruling from the group's verse links; with no ORDER BY, which row is
        // returned when rulings differ is left to SQLite.
        val ruling = db.rawQuery(
            "SELECT ruling FROM verse_link WHERE group_id=? AND ruling IS NOT NULL LIMIT 1",
            arrayOf(groupId.toString())
        ).use { if (it.moveToFirst()) it.getString(0) else null }
        LinkCard(
            header.id,
            header.type,
            header.title,
            ruling,
            header.stated,
            positions,
            baytRows,
            sharh,
            siblings
        )
    }

    /**
     * One position per verse_link of the group, ordered by surah and ayah number, with the lowest
     * page whose line covers the ayah, or null.
     */
    private fun positionsForGroup(db: SQLiteDatabase, groupId: Int): List<Position> = db.rawQuery(
        """
            SELECT a.id ayah_id,a.surah_id,s.name_ar,a.number,a.text_display,vl.*,
                   (SELECT min(page_number) FROM mushaf_line ml
                    WHERE ml.start_ayah_id<=a.id AND ml.end_ayah_id>=a.id) page_number
            FROM verse_link vl JOIN ayah a ON a.id=vl.ayah_id JOIN surah s ON s.id=a.surah_id
            WHERE vl.group_id=? ORDER BY a.surah_id,a.number
            """.trimIndent(), arrayOf(groupId.toString())
    ).use { cursor ->
        buildList {
            while (cursor.moveToNext()) {
                // The difference and note columns are read only when verse_link has them, since
                // vl.* decides what the cursor holds.
                val hasDifferenceRange =
                    cursor.getColumnIndex("diff_start_word") >= 0
                val differenceStart = if (hasDifferenceRange) {
                    cursor.nullableInt("diff_start_word")
                } else {
                    null
                }
                val differenceEnd = if (hasDifferenceRange) {
                    cursor.nullableInt("diff_end_word")
                } else {
                    null
                }
                // Splits the same way splitWords does, so difference indexes name the same words
                // the page highlights.
                val words = cursor.text("text_display").split(Regex("\\s+")).filter { it.isNotBlank() }
                // The excerpt is the difference span clamped at the last word; 6 words with bounds
                // 4..9 give words 4 and 5. A start past the last word, a missing bound or an
                // inverted range give no excerpt.
                val excerpt = if (
                    differenceStart != null &&
                    differenceEnd != null &&
                    differenceStart <= differenceEnd &&
                    differenceStart in words.indices
                ) {
                    words.subList(
                        differenceStart,
                        minOf(differenceEnd, words.lastIndex) + 1
                    ).joinToString(" ")
                } else {
                    null
                }
                val note = if (cursor.getColumnIndex("note_ar") >= 0) {
                    cursor.nullableText("note_ar")
                } else {
                    null
                }
                add(
                    Position(
                        cursor.int("ayah_id"), cursor.int("surah_id"),
                        cursor.text("name_ar"), cursor.int("number"),
                        cursor.nullableInt("page_number"), excerpt, note
                    )
                )
            }
        }
    }

    /**
     * Lowest page whose line range covers the ayah id, or null when no line does.
     */
    fun pageForAyah(ayahId: Int): Int? = contentDatabase.read { db ->
        db.rawQuery(
            """
            SELECT min(page_number) FROM mushaf_line
            WHERE start_ayah_id<=? AND end_ayah_id>=?
            """.trimIndent(), arrayOf(ayahId.toString(), ayahId.toString())
        ).use { if (it.moveToFirst() && !it.isNull(0)) it.getInt(0) else null }
    }

    /**
     * Same lookup from surah and ayah number; null when the ayah or a covering line is missing.
     */
    fun pageForSurahAyah(surah: Int, ayah: Int): Int? = contentDatabase.read { db ->
        db.rawQuery(
            """
            SELECT min(ml.page_number) FROM ayah a JOIN mushaf_line ml
              ON ml.start_ayah_id<=a.id AND ml.end_ayah_id>=a.id
            WHERE a.surah_id=? AND a.number=?
            """.trimIndent(),
            arrayOf(surah.toString(), ayah.toString())
        ).use { if (it.moveToFirst() && !it.isNull(0)) it.getInt(0) else null }
    }

    /**
     * Lowest page holding any ayah of this juz.
     */
    fun pageForJuz(juz: Int): Int? = firstPage(
        "a.juz=?",
        arrayOf(juz.toString())
    )

    /**
     * Takes the hizb's first thumn row by thumn order and resolves its start ayah;
     * pageForSurahAyah opens a second connection through read while this one is still open.
     */
    fun pageForHizb(hizb: Int): Int? = contentDatabase.read { db ->
        db.rawQuery(
            "SELECT start_surah,start_ayah FROM thumn WHERE hizb=? ORDER BY thumn LIMIT 1",
            arrayOf(hizb.toString())
        ).use {
            if (it.moveToFirst()) it.getInt(0) to it.getInt(1) else null
        }?.let { pageForSurahAyah(it.first, it.second) }
    }

    /**
     * Compares the cue's searchKey with the searchKey of every thumn cue_word, in id order, and
     * returns the page of the first row that contains it.
     */
    fun pageForThumnCue(cue: String): Int? = contentDatabase.read { db ->
        val needle = searchKey(cue)
        // A blank key returns null at once instead of being compared.
        if (needle.isBlank()) return@read null
        val row = db.rawQuery("SELECT start_surah,start_ayah,cue_word FROM thumn ORDER BY id", null).use {
            buildList { while (it.moveToNext()) add(Triple(it.int("start_surah"), it.int("start_ayah"), it.text("cue_word"))) }
        }.firstOrNull { searchKey(it.third).contains(needle) }
        row?.let { pageForSurahAyah(it.first, it.second) }
    }

    /**
     * The where fragment is written into the SQL text, so it must be a fixed string; values travel
     * in args.
     */
    private fun firstPage(where: String, args: Array<String>): Int? = contentDatabase.read { db ->
        db.rawQuery("""
            SELECT min(ml.page_number) FROM ayah a JOIN mushaf_line ml
              ON ml.start_ayah_id<=a.id AND ml.end_ayah_id>=a.id WHERE $where
        """.trimIndent(), args).use { if (it.moveToFirst() && !it.isNull(0)) it.getInt(0) else null }
    }

    /**
     * count(DISTINCT ...) because the two left joins repeat each bab once per bayt; a matn with no
     * babs reports 0 for both counts.
     */
    fun matns(): List<MatnSummary> = contentDatabase.read { db ->
        db.rawQuery("""
            SELECT m.*,count(DISTINCT b.id) bab_count,count(DISTINCT y.id) actual_count
            FROM matn m LEFT JOIN bab b ON b.matn_id=m.id LEFT JOIN bayt y ON y.bab_id=b.id
            GROUP BY m.id ORDER BY m.id
        """.trimIndent(), null).use { buildList { while (it.moveToNext()) add(it.matnSummary()) } }
    }

    /**
     * Same counts for one matn; null when no matn has this id.
     */
    fun matn(id: Int): MatnDetails? = contentDatabase.read { db ->
        val meta = db.rawQuery("""
            SELECT m.*,count(DISTINCT b.id) bab_count,count(DISTINCT y.id) actual_count
            FROM matn m LEFT JOIN bab b ON b.matn_id=m.id LEFT JOIN bayt y ON y.bab_id=b.id
            WHERE m.id=? GROUP BY m.id
        """.trimIndent(), arrayOf(id.toString())).use { list ->
            buildList { while (list.moveToNext()) add(list.matnSummary()) }
        }.firstOrNull() ?: return@read null
        // Babs in path, ord, id order; for each bab its bayts are queried, and for each bayt its
        // linked ayah positions, all on this connection, so the query count grows with babs and
        // bayts.
        val babs = db.rawQuery("""
            SELECT id,parent_id,depth,title_ar,category,stated_count FROM bab WHERE matn_id=? ORDER BY path,ord,id
        """.trimIndent(), arrayOf(id.toString())).use { cursor ->
            buildList { while (cursor.moveToNext()) add({
                // Read before the nested queries; only the inner cursors move, so the outer cursor
                // stays on this bab row until it is built below.
                val babId = cursor.int("id")
                val bayts = db.rawQuery(
                    "SELECT id,number_in_matn,text_ar FROM bayt WHERE bab_id=? ORDER BY ord,id",
                    arrayOf(babId.toString())
                ).use { inner -> buildList { while (inner.moveToNext()) add(
                    BaytWithPositions(
                        inner.int("id"),
                        inner.nullableInt("number_in_matn"),
                        inner.text("text_ar"),
                        db.rawQuery("""
                            SELECT DISTINCT a.id ayah_id,a.surah_id,s.name_ar,a.number,
                              (SELECT min(page_number) FROM mushaf_line ml WHERE ml.start_ayah_id<=a.id AND ml.end_ayah_id>=a.id) page_number
                            FROM link_group_bayt lgb JOIN verse_link vl ON vl.group_id=lgb.group_id
                            JOIN ayah a ON a.id=vl.ayah_id JOIN surah s ON s.id=a.surah_id WHERE lgb.bayt_id=?
                            ORDER BY a.surah_id,a.number
                        """.trimIndent(), arrayOf(inner.int("id").toString())).use { positionCursor ->
                            buildList { while (positionCursor.moveToNext()) add(positionCursor.position()) }
                        }
                    )
                ) } }
                // Built last, once the bab's bayts and their positions are complete.
                BabWithBayts(
                    babId,
                    cursor.nullableInt("parent_id"),
                    cursor.int("depth"),
                    cursor.text("title_ar"),
                    cursor.nullableText("category"),
                    cursor.nullableInt("stated_count"),
                    bayts
                )
            }()) }
        }
        MatnDetails(meta, babs)
    }

    /**
     * One entry per verse_link in the surah, ordered by link type, ayah number and group ord; a
     * group linked to several ayahs appears once per ayah.
     */
    fun surahBag(surahId: Int): List<BagEntry> = contentDatabase.read { db ->
        val texts = readAppTexts(db)
        db.rawQuery("""
            SELECT lg.id group_id,lg.link_type,lg.title_ar,lg.keyword_ar,vl.ruling,
                   a.id ayah_id,a.surah_id,s.name_ar,a.number,
                   (SELECT min(page_number) FROM mushaf_line ml WHERE ml.start_ayah_id<=a.id AND ml.end_ayah_id>=a.id) page_number
            FROM verse_link vl JOIN link_group lg ON lg.id=vl.group_id
            JOIN ayah a ON a.id=vl.ayah_id JOIN surah s ON s.id=a.surah_id
            WHERE a.surah_id=? ORDER BY lg.link_type,a.number,lg.ord
        """.trimIndent(), arrayOf(surahId.toString())).use { cursor ->
            buildList { while (cursor.moveToNext()) add(
                BagEntry(
                    cursor.int("group_id"),
                    cursor.text("link_type"),
                    cursor.nullableText("title_ar") ?: cursor.nullableText("keyword_ar")
                    ?: texts[AppTextKey.COMMON_UNTITLED_ISSUE],
                    cursor.position(),
                    cursor.nullableText("ruling")
                )
            ) }
        }
    }

    /**
     * Runs five searches in a fixed order (ayahs, bayts, sharh, surah names, thumn cues) and keeps
     * at most 60 results overall, taken in that order.
     */
    fun search(query: String): List<SearchResult> {
        val needle = searchKey(query)
        // Keys shorter than two characters return nothing without opening the database.
        if (needle.length < 2) return emptyList()
        return contentDatabase.read { db ->
            val texts = readAppTexts(db)
            buildList {
            // Ayahs are matched in SQL with LIKE on text_search, up to 30; the other kinds are
            // filtered in memory.
            db.rawQuery("""
                SELECT a.id,a.number,a.text_display,s.name_ar surah_name
                FROM ayah a JOIN surah s ON s.id=a.surah_id
                WHERE a.text_search LIKE ? ORDER BY a.id LIMIT 30
            """.trimIndent(), arrayOf("%$needle%")).use { cursor -> while (cursor.moveToNext()) add(
                SearchResult(
                    SearchKind.QURAN,
                    texts[AppTextKey.COMMON_SURAH_WORD] + " " + cursor.text("surah_name") + "\u060C " +
                        texts[AppTextKey.COMMON_AYAH_WORD] + " " + cursor.int("number"),
                    cursor.text("text_display"),
                    cursor.int("id")
                )
            ) }
            // Loads every bayt, then keeps those whose text or keyword key contains the needle; at
            // most 30 are added.
            val bayts = db.rawQuery("""
                SELECT b.text_ar,coalesce(b.keyword_ar,'') keyword,m.id matn_id,m.title_ar matn_title,bab.id bab_id
                FROM bayt b JOIN bab ON bab.id=b.bab_id JOIN matn m ON m.id=bab.matn_id
            """.trimIndent(), null).use { cursor -> buildList { while (cursor.moveToNext()) add(
                Triple(
                    cursor.text("text_ar"),
                    cursor.text("keyword"),
                    Triple(cursor.int("matn_id"), cursor.text("matn_title"), cursor.int("bab_id"))
                )
            ) } }.filter { searchKey(it.first).contains(needle) || searchKey(it.second).contains(needle) }
            addAll(
                bayts.take(30).map {
                    SearchResult(
                        SearchKind.BAYT,
                        it.third.second,
                        it.first,
                        matnId = it.third.first,
                        babId = it.third.third
                    )
                }
            )
            // The title comes from the group's title or keyword, else the bayt's matn title, else
            // the author, else empty; up to 20 matches, tested on the body only.
            val sharh = db.rawQuery("""
                SELECT s.body_ar,coalesce(lg.title_ar,lg.keyword_ar,m.title_ar,s.author_ar,'') title
                FROM sharh s LEFT JOIN link_group lg ON lg.id=s.group_id
                LEFT JOIN bayt b ON b.id=s.bayt_id LEFT JOIN bab ON bab.id=b.bab_id LEFT JOIN matn m ON m.id=bab.matn_id
                ORDER BY s.id
            """.trimIndent(), null).use { cursor ->
                buildList { while (cursor.moveToNext()) add(cursor.text("body_ar") to cursor.text("title")) }
            }.filter { searchKey(it.first).contains(needle) }.take(20)
            addAll(sharh.map { SearchResult(SearchKind.SHARH, it.second, it.first) })
            // Each surah's aliases are joined with '|' and split back; a surah with no aliases
            // still matches on its own name. Up to 10.
            val directNames = db.rawQuery("""
                SELECT s.id,s.name_ar,group_concat(coalesce(a.alias,''),'|') aliases
                FROM surah s LEFT JOIN surah_alias a ON a.surah_id=s.id GROUP BY s.id
            """.trimIndent(), null).use { cursor -> buildList { while (cursor.moveToNext()) add(
                Triple(cursor.int("id"), cursor.text("name_ar"), cursor.nullableText("aliases") ?: "")
            ) } }.filter { row ->
                (listOf(row.second) + row.third.split('|')).any { it.isNotBlank() && searchKey(it).contains(needle) }
            }.take(10)
            // Surah results point at the id of ayah 1 of that surah, or null when no such ayah
            // exists.
            addAll(directNames.map {
                SearchResult(
                    SearchKind.SURAH,
                    it.second,
                    texts[AppTextKey.SEARCH_OPEN_SURAH],
                    ayahIdOf(db, it.first, 1)
                )
            })
            // Thumn rows are matched on cue_word only, up to 10; each is titled with its thumn and
            // hizb numbers and points at its start ayah's id.
            addAll(db.rawQuery(
                "SELECT cue_word,start_surah,start_ayah,hizb,thumn FROM thumn",
                null
            ).use { cursor -> buildList { while (cursor.moveToNext()) add(
                listOf(
                    cursor.text("cue_word"),
                    cursor.int("start_surah").toString(),
                    cursor.int("start_ayah").toString(),
                    cursor.int("hizb").toString(),
                    cursor.int("thumn").toString()
                )
            ) } }.filter { searchKey(it[0]).contains(needle) }.take(10).map {
                SearchResult(
                    SearchKind.THUMN,
                    "${texts[AppTextKey.COMMON_THUMN_WORD]} ${it[4]} \u0645\u0646 ${texts[AppTextKey.COMMON_HIZB_WORD]} ${it[3]}",
                    it[0],
                    ayahIdOf(db, it[1].toInt(), it[2].toInt())
                )
            })
            }.take(60)
        }
    }

    /**
     * Id of the ayah with this surah and number, or null.
     */
    private fun ayahIdOf(database: SQLiteDatabase, surah: Int, ayah: Int): Int? =
        database.rawQuery("SELECT id FROM ayah WHERE surah_id=? AND number=?", arrayOf(surah.toString(), ayah.toString()))
            .use { if (it.moveToFirst()) it.getInt(0) else null }

    fun appTexts(): AppTexts = contentDatabase.read { db -> readAppTexts(db) }

    /**
     * Loads every app_text row into a map; with duplicate keys, toMap keeps the row read last.
     */
    private fun readAppTexts(db: SQLiteDatabase): AppTexts = AppTexts(
        db.rawQuery("SELECT key,body_ar FROM app_text", null).use { cursor ->
            buildList {
                while (cursor.moveToNext()) add(cursor.text("key") to cursor.text("body_ar"))
            }
        }.toMap()
    )

    /**
     * A missing or non-numeric release_version reports 0.
     */
    fun about(): AboutContent = contentDatabase.read { db ->
        val texts = readAppTexts(db)
        val version = db.rawQuery(
            "SELECT value FROM metadata WHERE key='release_version'",
            null
        ).use { if (it.moveToFirst()) it.getString(0).toIntOrNull() ?: 0 else 0 }
        // Local helper for the surah and page totals; 0 when no row comes back.
        fun count(sql: String): Int = db.rawQuery(sql, null).use {
            if (it.moveToFirst()) it.getInt(0) else 0
        }
        AboutContent(
            texts[AppTextKey.ABOUT],
            texts.visible(AppTextKey.CONTACT_PHONE),
            texts.visible(AppTextKey.CONTACT_EMAIL),
            version,
            count("SELECT count(*) FROM surah"),
            count("SELECT count(*) FROM page")
        )
    }

    /**
     * Expects the columns ayah_id, surah_id, name_ar, number and page_number, as aliased by the
     * matn and surahBag queries.
     */
    private fun Cursor.position() = Position(
        int("ayah_id"), int("surah_id"), text("name_ar"),
        int("number"), nullableInt("page_number")
    )

    /**
     * Relies on m.* for the matn columns and on the bab_count and actual_count aliases from both
     * matn queries.
     */
    private fun Cursor.matnSummary() = MatnSummary(
        int("id"),
        text("title_ar"),
        nullableText("author_ar"),
        nullableText("author_note_ar"),
        nullableText("meter_ar"),
        nullableText("intro_ar"),
        nullableInt("expected_bayt_count"),
        int("actual_count"),
        int("bab_count")
    )
}
