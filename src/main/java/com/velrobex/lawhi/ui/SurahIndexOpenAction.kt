package com.velrobex.lawhi.ui

import com.velrobex.lawhi.data.SurahIndexEntry

/**
 * A no-argument callback that opens one surah by passing its id to onOpenSurah.
 */
internal class SurahIndexOpenAction(
    private val onOpenSurah: (Int) -> Unit,
    private val surah: SurahIndexEntry,
) : () -> Unit {
    override fun invoke() {
        onOpenSurah(surah.id)
    }
}
