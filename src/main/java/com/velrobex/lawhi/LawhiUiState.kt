/*
 * Holds one immutable snapshot of what the screens show. It covers reader paging and the loaded
 * page with its indexes and word selection, the matn list and details, bag entries, search, the
 * about content and texts. It also holds the sync flag and an optional notice.
 */
package com.velrobex.lawhi

import com.velrobex.lawhi.data.AboutContent
import com.velrobex.lawhi.data.AppTexts
import com.velrobex.lawhi.data.BagEntry
import com.velrobex.lawhi.data.JuzIndexEntry
import com.velrobex.lawhi.data.LinkCard
import com.velrobex.lawhi.data.MatnDetails
import com.velrobex.lawhi.data.MatnSummary
import com.velrobex.lawhi.data.MushafPage
import com.velrobex.lawhi.data.SearchResult
import com.velrobex.lawhi.data.SurahIndexEntry
import com.velrobex.lawhi.data.SurahSummary
import com.velrobex.lawhi.data.WordToken

/**
 * Every field has a default, so LawhiUiState() is the starting state: not ready, page 1 of at most
 * 1, no loaded page, empty lists, nothing selected, the READER section and AppTexts.DEFAULT. As a
 * data class it compares by value, and copy yields changed states.
 */
data class LawhiUiState(
    val ready: Boolean = false,
    val profileName: String? = null,
    val section: AppSection = AppSection.READER,
    val pageNumber: Int = 1,
    val maxPage: Int = 1,
    val pagerTarget: Int = 1,
    val pagerRequest: Int = 0,
    val contentVersion: Int = 0,
    val page: MushafPage? = null,
    val surahs: List<SurahSummary> = emptyList(),
    val surahIndex: List<SurahIndexEntry> = emptyList(),
    val juzIndex: List<JuzIndexEntry> = emptyList(),
    val selectedWord: WordToken? = null,
    val cards: List<LinkCard> = emptyList(),
    val matns: List<MatnSummary> = emptyList(),
    val selectedMatn: MatnDetails? = null,
    val bagSurahId: Int = 1,
    val bagEntries: List<BagEntry> = emptyList(),
    val searchQuery: String = "",
    val searchResults: List<SearchResult> = emptyList(),
    val about: AboutContent? = null,
    val texts: AppTexts = AppTexts.DEFAULT,
    val syncing: Boolean = false,
    val notice: String? = null,
)
