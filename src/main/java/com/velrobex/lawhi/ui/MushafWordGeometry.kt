/*
 * Reads one page's word geometry from JSON into a MushafGeometryPage of lines and word boxes. It
 * checks the schema version, the coordinate space, the image size, the hash format, each line band
 * and each word box, and it rejects any repeated (surah, ayah, word) key. judgments turns a
 * token's group lists into marker kinds. It uses only the first non-empty list, in the order rasm,
 * difference, common. sha256Hex writes a digest in the same lowercase hex form that the parser
 * stores.
 */
package com.velrobex.lawhi.ui

import androidx.compose.ui.geometry.Rect
import com.velrobex.lawhi.data.WordToken
import org.json.JSONObject
import java.security.MessageDigest
import java.util.Locale

internal object MushafWordGeometry {
    /**
     * Numbers are left-padded with zeros to three digits, so 7 gives page_007.json and 1234 stays
     * page_1234.json.
     */
    fun assetPath(pageNumber: Int): String =
        "mushaf_word_geometry/page_${pageNumber.toString().padStart(3, '0')}.json"

    /**
     * A failed check throws IllegalArgumentException from require, and a missing or mistyped key
     * throws JSONException, so one bad entry rejects the whole page.
     */
    fun pageFromJson(value: String): MushafGeometryPage {
        val root = JSONObject(value)
        require(root.getInt("schemaVersion") == 1) {
            "Unsupported mushaf word geometry schema"
        }
        require(root.getString("coordinateSpace") == "source-pixels") {
            "Geometry must use source pixels"
        }

        val page = root.getInt("page")
        val image = root.getJSONObject("image")
        val width = image.getInt("width")
        val height = image.getInt("height")
        // The hash is lowercased before the format check, so an uppercase hex hash is still
        // accepted.
        val sha256 = image.getString("sha256").lowercase(Locale.ROOT)
        require(width > 0 && height > 0) { "Invalid image dimensions for page $page" }
        require(Regex("[0-9a-f]{64}").matches(sha256)) { "Invalid image hash for page $page" }

        val linesJson = root.getJSONArray("lines")
        // One set serves all lines, so a word repeated on a different line is still caught.
        val seen = linkedSetOf<Triple<Int, Int, Int>>()
        val lines = buildList {
            for (lineIndex in 0 until linesJson.length()) {
                val lineJson = linesJson.getJSONObject(lineIndex)
                val line = lineJson.getInt("line")
                val top = lineJson.getDouble("top").toFloat()
                val bottom = lineJson.getDouble("bottom").toFloat()
                val baseline = lineJson.getDouble("baseline").toFloat()
                // top must lie between 0 and bottom, and bottom must not exceed the image height;
                // a zero-height band where top equals bottom passes.
                require(top in 0f..bottom && bottom <= height) { "Invalid line band on page $page" }
                val wordsJson = lineJson.getJSONArray("words")
                val words = buildList {
                    for (wordIndex in 0 until wordsJson.length()) {
                        val wordJson = wordsJson.getJSONObject(wordIndex)
                        // x1/y1 are inclusive pixel coordinates.
                        val bounds = Rect(
                            wordJson.getDouble("x0").toFloat(),
                            wordJson.getDouble("y0").toFloat(),
                            wordJson.getDouble("x1").toFloat() + 1f,
                            wordJson.getDouble("y1").toFloat() + 1f,
                        )
                        require(bounds.left >= 0f && bounds.top >= 0f) { "Negative bounds on page $page" }
                        // Because of the +1 above, a word ending on the last pixel row (y1 =
                        // height - 1) gives bottom equal to height and still passes.
                        require(bounds.right <= width && bounds.bottom <= height) { "Out-of-image bounds on page $page" }
                        // Here x0 = 10 and x1 = 10 give width 1 and pass, while x1 = 9 gives width
                        // 0 and fails.
                        require(bounds.width > 0f && bounds.height > 0f) { "Empty bounds on page $page" }
                        // line comes from the enclosing line object, not from the word entry.
                        val box = MushafWordBox(
                            surahId = wordJson.getInt("surah"),
                            ayahNumber = wordJson.getInt("ayah"),
                            wordIndex = wordJson.getInt("word"),
                            line = line,
                            bounds = bounds,
                            approximate = wordJson.optBoolean("approx", false),
                        )
                        // add returns false when the key is already present, and that triggers the
                        // duplicate error.
                        val inserted = seen.add(Triple(box.surahId, box.ayahNumber, box.wordIndex))
                        require(inserted) { "Duplicate word geometry on page $page" }
                        add(box)
                    }
                }
                // Lines are kept in their JSON array order.
                add(MushafGeometryLine(line, top, bottom, baseline, words))
            }
        }
        return MushafGeometryPage(page, width, height, sha256, lines)
    }
}

/** One text line of a page image: its band in source pixels and the boxes of its words. */
data class MushafGeometryLine(
    val line: Int,
    val top: Float,
    val bottom: Float,
    val baseline: Float,
    val words: List<MushafWordBox>,
)

/**
 * A token in both rasm and difference groups yields only RASM_DABT pairs, one pair for each group
 * id.
 */
fun WordToken.judgments(): List<Pair<Int, MushafMarkerKind>> = when {
    rasmGroups.isNotEmpty() -> rasmGroups.map { it to MushafMarkerKind.RASM_DABT }
    mutashabihDifferenceGroups.isNotEmpty() -> {
        mutashabihDifferenceGroups.map { it to MushafMarkerKind.MUTASHABIH_DIFFERENCE }
    }
    mutashabihCommonGroups.isNotEmpty() -> {
        mutashabihCommonGroups.map { it to MushafMarkerKind.MUTASHABIH_COMMON }
    }
    else -> emptyList()
}

/**
 * Each byte becomes two hex digits, and %x prints a negative Byte as unsigned (-1 becomes ff), so
 * the result is 64 characters.
 */
fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
