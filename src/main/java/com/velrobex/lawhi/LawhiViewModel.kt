/*
 * Holds the reader app's whole screen state in one StateFlow and changes it only by copying, while
 * repository and sync work runs in viewModelScope coroutines on the IO dispatcher. Ayah, search,
 * bag and free navigation each resolve a page number and then call openPage, which loads through a
 * small page cache and bumps pagerRequest so the pager jumps. reloadAll runs at construction and
 * again after a sync that reports an update, clearing the cache first and refilling every list,
 * the texts and the current page. Notices are either strings taken from the loaded app texts or
 * error messages, and they stay until cleared or replaced.
 */
package com.velrobex.lawhi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.velrobex.lawhi.data.AboutContent
import com.velrobex.lawhi.data.AppTextKey
import com.velrobex.lawhi.data.AppTexts
import com.velrobex.lawhi.data.BagEntry
import com.velrobex.lawhi.data.ContentRepository
import com.velrobex.lawhi.data.JuzIndexEntry
import com.velrobex.lawhi.data.MatnSummary
import com.velrobex.lawhi.data.MushafPage
import com.velrobex.lawhi.data.SearchResult
import com.velrobex.lawhi.data.SurahIndexEntry
import com.velrobex.lawhi.data.SurahSummary
import com.velrobex.lawhi.data.WordToken
import com.velrobex.lawhi.sync.ContentSyncManager
import com.velrobex.lawhi.sync.SecureProfileStore
import com.velrobex.lawhi.sync.SyncResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class LawhiViewModel(
    private val repository: ContentRepository,
    private val profileStore: SecureProfileStore,
    private val syncManager: ContentSyncManager,
) : ViewModel() {
    /**
     * Every change goes through update with copy, which retries atomically, so coroutines
     * finishing in any order only overwrite the fields they name.
     */
    private val _state = MutableStateFlow(LawhiUiState())
    val state: StateFlow<LawhiUiState> = _state.asStateFlow()
    /**
     * Touched from IO threads and the main thread, so every use is wrapped in synchronized; in
     * access order even a read reorders the map.
     */
    private val pageCache = PageCache()

    init {
        // reloadAll reads _state.value.pageNumber, so the first page loaded is the default from
        // LawhiUiState.
        reloadAll()
    }

    fun createProfile(name: String) {
        // If create throws, its message becomes the notice, and that message may be null.
        runCatching { profileStore.create(name) }
            .onSuccess { profile -> _state.update { it.copy(profileName = profile.displayName, notice = null) } }
            .onFailure { error -> _state.update { it.copy(notice = error.message) } }
    }

    fun selectSection(section: AppSection) {
        // Cards belong to the selected word, so both are dropped whenever the section changes.
        _state.update { it.copy(section = section, selectedWord = null, cards = emptyList()) }
    }

    suspend fun loadPage(number: Int): MushafPage = withContext(Dispatchers.IO) {
        // The lock is held only for the lookup and for the store, not across the repository call,
        // and the page is stored under its own number rather than the requested one.
        synchronized(pageCache) { pageCache[number] } ?: repository.page(number).also { page ->
            synchronized(pageCache) { pageCache[page.number] = page }
        }
    }

    /** نمایشِ صفحه بدون تغییرِ بخش و بدون درخواستِ تازه برای pager؛ اگر همین صفحه باز است کاری نمی‌کند. */
    fun showPage(number: Int) {
        // Returns early only when both the number and the loaded page match. pagerRequest is left
        // alone, so the pager is not told to scroll.
        if (number == _state.value.pageNumber && _state.value.page?.number == number) return
        viewModelScope.launch {
            val page = loadPage(number)
            _state.update {
                it.copy(pageNumber = page.number, page = page, selectedWord = null, cards = emptyList())
            }
        }
    }

    /** صفحه را بار می‌کند، به ریدر می‌رود و یک درخواستِ تازه برای pager می‌فرستد. */
    fun openPage(number: Int) {
        viewModelScope.launch {
            val page = loadPage(number)
            // pagerRequest grows on every call, so reopening the page already shown still gives
            // the pager a new request to react to.
            _state.update {
                it.copy(
                    section = AppSection.READER,
                    pageNumber = page.number,
                    pagerTarget = page.number,
                    pagerRequest = it.pagerRequest + 1,
                    page = page,
                    selectedWord = null,
                    cards = emptyList(),
                )
            }
        }
    }

    /**
     * ناوبری به آیه: صفحهٔ این آیه را پیدا کرده و همان صفحه را با [openPage] باز می‌کند.
     * آیهٔ خارج از layout → پیغام.
     */
    fun openAyah(ayahId: Int) {
        viewModelScope.launch {
            // A null page means the ayah has no place in the page layout, and a notice is shown
            // instead.
            val page = withContext(Dispatchers.IO) { repository.pageForAyah(ayahId) }
            if (page != null) openPage(page) else {
                notice(_state.value.texts.get(AppTextKey.NOTICE_AYAH_NOT_IN_LAYOUT))
            }
        }
    }

    fun navigate(
        surah: Int?, ayah: Int?, page: Int?, juz: Int?, hizb: Int?, thumnCue: String?,
    ) {
        viewModelScope.launch {
            val destination = withContext(Dispatchers.IO) {
                // Checks run in a fixed priority: page, surah, juz, hizb, then thumn cue. For
                // example, navigate(2, null, null, 5, null, null) looks up surah 2, ayah 1 and
                // ignores juz 5.
                when {
                    // Out-of-range pages are clamped rather than rejected, so 0 opens page 1 and
                    // any number above maxPage opens the last page.
                    page != null -> page.coerceIn(1, repository.maxPage())
                    surah != null -> repository.pageForSurahAyah(surah, ayah ?: 1)
                    juz != null -> repository.pageForJuz(juz)
                    hizb != null -> repository.pageForHizb(hizb)
                    !thumnCue.isNullOrBlank() -> repository.pageForThumnCue(thumnCue)
                    else -> null
                }
            }
            // Null covers both the case with no arguments and the case where the repository finds
            // nothing.
            if (destination == null) {
                notice(_state.value.texts.get(AppTextKey.NOTICE_TARGET_NOT_FOUND))
            } else {
                openPage(destination)
            }
        }
    }

    fun selectWord(word: WordToken) {
        viewModelScope.launch {
            val cards = withContext(Dispatchers.IO) { repository.cardsForWord(word) }
            // The word and its cards are set together, only after the cards have loaded.
            _state.update { it.copy(selectedWord = word, cards = cards) }
        }
    }

    fun dismissCard() {
        _state.update { it.copy(selectedWord = null, cards = emptyList()) }
    }

    fun openMatn(id: Int) {
        viewModelScope.launch {
            val details = withContext(Dispatchers.IO) { repository.matn(id) }
            // Opening a matn also switches to the MATNS section, so it works from search too.
            _state.update { it.copy(section = AppSection.MATNS, selectedMatn = details) }
        }
    }

    fun closeMatn() {
        _state.update { it.copy(selectedMatn = null) }
    }

    fun selectBagSurah(id: Int) {
        viewModelScope.launch {
            val bag = withContext(Dispatchers.IO) { repository.surahBag(id) }
            // The id is stored even if the bag comes back empty.
            _state.update { it.copy(bagSurahId = id, bagEntries = bag) }
        }
    }

    /** A bag entry opens its ayah's page. */
    fun openBagEntry(entry: BagEntry) = openAyah(entry.position.ayahId)

    /** A result opens its ayah's page, else its matn; one with neither opens nothing. */
    fun openSearchResult(result: SearchResult) {
        when {
            result.ayahId != null -> openAyah(result.ayahId)
            result.matnId != null -> openMatn(result.matnId)
        }
    }

    fun search(query: String) {
        _state.update { it.copy(searchQuery = query) }
        viewModelScope.launch {
            val results = withContext(Dispatchers.IO) { repository.search(query) }
            // Drops stale results. If "ab" is typed and then "abc", a late answer for "ab" is
            // ignored because searchQuery is already "abc".
            if (_state.value.searchQuery == query) _state.update { it.copy(searchResults = results) }
        }
    }

    fun sync() {
        // While syncing is true, further calls do nothing. Each branch below resets it; for
        // Updated, reloadAll does.
        if (_state.value.syncing) return
        _state.update { it.copy(syncing = true, notice = null) }
        viewModelScope.launch {
            when (val result = syncManager.sync()) {
                is SyncResult.Updated -> {
                    // Emptied before reloading so pages from the old content are not served again.
                    synchronized(pageCache) { pageCache.clear() }
                    // The message is built from the freshly loaded texts, not the old ones.
                    reloadAll { texts -> "${texts.get(AppTextKey.NOTICE_SYNC_UPDATED)} ${result.version}" }
                }
                is SyncResult.Current ->
                    _state.update {
                        it.copy(
                            syncing = false,
                            notice = "${it.texts.get(AppTextKey.NOTICE_SYNC_CURRENT)} ${result.version}",
                        )
                    }
                is SyncResult.Failed ->
                    _state.update { it.copy(syncing = false, notice = result.message) }
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            syncManager.logout()
            // The profile name is cleared only after syncManager.logout returns.
            _state.update { it.copy(profileName = null, notice = it.texts.get(AppTextKey.NOTICE_LOGGED_OUT)) }
        }
    }

    fun clearNotice() = _state.update { it.copy(notice = null) }

    fun notice(message: String) = _state.update { it.copy(notice = message) }

    /**
     * With no successMessage the notice is set to null, so a reload also clears any earlier
     * notice.
     */
    private fun reloadAll(successMessage: ((AppTexts) -> String)? = null) {
        viewModelScope.launch {
            val content = withContext(Dispatchers.IO) {
                val surahs = repository.surahs()
                // Reloads the page the user is on, so the position survives a sync.
                val initialPage = repository.page(_state.value.pageNumber)
                val maxPage = repository.maxPage()
                val surahIndex = repository.surahIndex()
                val juzIndex = repository.juzIndex()
                val matns = repository.matns()
                // Falls back to an empty bag when there are no surahs. bagSurahId below then
                // falls back to 1.
                val bag = surahs.firstOrNull()?.let { repository.surahBag(it.id) }.orEmpty()
                InitialContent(
                    initialPage, maxPage, surahs, surahIndex, juzIndex, matns,
                    bag, repository.about(), repository.appTexts(),
                )
            }
            // Seeds the cache so opening the current page again skips the repository.
            synchronized(pageCache) { pageCache[content.page.number] = content.page }
            // contentVersion grows on every reload, which lets observers tell new content from
            // old.
            _state.update { state ->
                state.copy(
                    ready = true,
                    profileName = profileStore.profile()?.displayName,
                    pageNumber = content.page.number,
                    maxPage = content.maxPage,
                    pagerTarget = content.page.number,
                    pagerRequest = state.pagerRequest + 1,
                    contentVersion = state.contentVersion + 1,
                    page = content.page,
                    surahs = content.surahs,
                    surahIndex = content.surahIndex,
                    juzIndex = content.juzIndex,
                    matns = content.matns,
                    bagSurahId = content.surahs.firstOrNull()?.id ?: 1,
                    bagEntries = content.bag,
                    about = content.about,
                    texts = content.texts,
                    syncing = false,
                    notice = successMessage?.invoke(content.texts),
                )
            }
        }
    }

    /**
     * Carries everything the IO block loaded back to the state update as one value.
     */
    private data class InitialContent(
        val page: MushafPage,
        val maxPage: Int,
        val surahs: List<SurahSummary>,
        val surahIndex: List<SurahIndexEntry>,
        val juzIndex: List<JuzIndexEntry>,
        val matns: List<MatnSummary>,
        val bag: List<BagEntry>,
        val about: AboutContent,
        val texts: AppTexts,
    )

    /**
     * The third argument puts the map in access order, and removing the eldest entry once the size
     * passes 8 keeps the 8 most recently used pages. With capacity 12 and load factor 0.75 the
     * resize threshold is 9, so 8 entries never trigger a resize.
     */
    private class PageCache : LinkedHashMap<Int, MushafPage>(12, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, MushafPage>?): Boolean =
            size > 8
    }

    companion object {
        /**
         * modelClass is ignored, and every request gets a LawhiViewModel built from the three
         * given dependencies.
         */
        fun factory(
            repository: ContentRepository,
            profileStore: SecureProfileStore,
            syncManager: ContentSyncManager,
        ) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                LawhiViewModel(repository, profileStore, syncManager) as T
        }
    }
}
