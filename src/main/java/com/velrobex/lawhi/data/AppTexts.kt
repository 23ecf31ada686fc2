package com.velrobex.lawhi.data

/**
 * A snapshot of the editable App UI Texts, keyed by [AppTextKey.key]. A key is
 * returned as the trimmed override when one exists, the key's default otherwise,
 * and a blank override collapses to the default, except for keys flagged
 * [AppTextKey.allowEmpty], which render as empty.
 */
class AppTexts internal constructor(private val values: Map<String, String>) {

    /** The rendered text for [key], per the fallback rules above. */
    operator fun get(key: AppTextKey): String {
        // Trimming comes before the emptiness check, so a whitespace-only override counts as blank
        // and falls back to the default unless the key allows empty.
        val override = values[key.key]?.trim()
        if (override != null) {
            if (override.isNotEmpty()) return override
            if (key.allowEmpty) return ""
        }
        return key.default
    }

    /** The rendered text for [key], or null when it renders as blank. */
    fun visible(key: AppTextKey): String? = get(key).ifBlank { null }

    /**
     * Equality compares the raw override maps, so two snapshots match only when their stored
     * overrides match exactly, even if they render the same.
     */
    override fun equals(other: Any?): Boolean =
        other is AppTexts && other.values == values

    override fun hashCode(): Int = values.hashCode()

    companion object {
        /** No overrides; every key at its default text. */
        val DEFAULT = AppTexts(emptyMap())
    }
}
