package com.velrobex.lawhi.ui

import com.velrobex.lawhi.data.WordToken
import java.security.MessageDigest

/**
 * Only the first non-empty group list counts: rasm beats mutashabih difference, which beats
 * mutashabih common.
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
 * Lowercase hex with two digits per byte, so a 32-byte digest gives 64 characters. Negative bytes
 * print unsigned, so -1 gives "ff".
 */
fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
