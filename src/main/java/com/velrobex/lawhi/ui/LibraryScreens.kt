/*
 * Compose screens for browsing a matn library, a per-surah bag of entries, text search and an
 * about page. Each public screen reads LawhiUiState and sends every user action to LawhiViewModel,
 * so the screens keep almost no state of their own; only the bag's surah dropdown holds a local
 * open flag. Labels come from LocalAppTexts by key, and optional lines use texts.visible, whose
 * null result leaves the line out. MatnLibraryScreen shows MatnDetailsScreen instead of the list
 * while state.selectedMatn is set. The private highlight helper rebuilds the search key of a
 * result's text to map query matches back onto the displayed characters.
 */
package com.velrobex.lawhi.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velrobex.lawhi.LawhiUiState
import com.velrobex.lawhi.LawhiViewModel
import com.velrobex.lawhi.data.AppTextKey
import com.velrobex.lawhi.data.AppTexts
import com.velrobex.lawhi.data.BagEntry
import com.velrobex.lawhi.data.MatnDetails
import com.velrobex.lawhi.data.SearchKind
import com.velrobex.lawhi.data.searchKey

@Composable
fun MatnLibraryScreen(state: LawhiUiState, model: LawhiViewModel) {
    val texts = LocalAppTexts.current
    // While a matn is selected the details screen replaces the list, and the early return stops
    // the list from also being composed; its back button calls model.closeMatn and tapping a bayt
    // calls model.openAyah.
    state.selectedMatn?.let {
        MatnDetailsScreen(it, model::closeMatn, model::openAyah)
        return
    }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(texts.get(AppTextKey.MATNS_TITLE), style = MaterialTheme.typography.titleLarge)
        texts.visible(AppTextKey.MATNS_SUBTITLE)?.let { Text(it, color = Muted) }
        Spacer(Modifier.height(12.dp))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Rows are keyed by matn id so each row keeps its identity when the list changes;
            // LazyColumn throws on duplicate keys, so ids must be unique.
            items(state.matns, key = { it.id }) { matn ->
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable { model.openMatn(matn.id) },
                    color = CardPaper,
                    shape = MaterialTheme.shapes.medium,
                ) {
                    Column(Modifier.padding(14.dp)) {
                        Text(matn.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        matn.author?.let {
                            Text(
                                texts.get(AppTextKey.MATNS_AUTHOR) + ": " + it,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        matn.meter?.let {
                            Text(
                                texts.get(AppTextKey.MATNS_METER) + ": " + it,
                                color = Gold,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // For example, 120 entered bayts out of an expected 150 in 7 babs reads ":
                        // 120 <of> 150 - <babs>: 7"; with no expected count the " <of> 150" part
                        // is dropped.
                        Text(
                            texts.get(AppTextKey.MATNS_ENTERED_BAYTS) +
                                ": " + matn.actualBaytCount +
                                (matn.expectedBaytCount?.let { " ${texts.get(AppTextKey.READER_OF_WORD)} $it" }
                                    ?: "") +
                                " - " + texts.get(AppTextKey.MATNS_BABS) + ": " + matn.babCount,
                            color = Muted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun MatnDetailsScreen(
    details: MatnDetails,
    onBack: () -> Unit,
    onOpenAyah: (Int) -> Unit,
) {
    val texts = LocalAppTexts.current
    // The whole summary header is one lazy item, followed by one item per chapter heading and one
    // per bayt, so a long matn is laid out only as it scrolls.
    LazyColumn(
        Modifier.fillMaxSize().padding(horizontal = 16.dp),
        contentPadding = PaddingValues(bottom = 28.dp),
    ) {
        item {
            Row(
                Modifier.fillMaxWidth().padding(vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = onBack) { Text(texts.get(AppTextKey.COMMON_BACK)) }
                Text(details.summary.title, style = MaterialTheme.typography.titleLarge)
            }
            details.summary.author?.let {
                Text(texts.get(AppTextKey.MATNS_AUTHOR) + ": " + it)
            }
            details.summary.authorNote?.let { Text(it, color = Muted, style = MaterialTheme.typography.bodyMedium) }
            details.summary.meter?.let {
                Text(
                    texts.get(AppTextKey.MATNS_METER) + ": " + it,
                    color = Gold,
                    fontWeight = FontWeight.Bold,
                )
            }
            Text(
                texts.get(AppTextKey.MATNS_ENTERED_BAYTS) +
                    ": " + details.summary.actualBaytCount +
                    (details.summary.expectedBaytCount?.let { " ${texts.get(AppTextKey.READER_OF_WORD)} $it" } ?: "") +
                    " · " + texts.get(AppTextKey.MATNS_BABS) + ": " + details.summary.babCount,
                color = Muted,
            )
            // The intro is wrapped in a SelectionContainer so the reader can select and copy it;
            // without an intro, neither the label nor the text appears.
            details.summary.intro?.let { intro ->
                SectionLabel(texts.get(AppTextKey.MATNS_INTRO))
                SelectionContainer {
                    Text(intro, style = MaterialTheme.typography.bodyLarge)
                }
            }
        }

        // Chapter headings and bayts share one key space, and the "chapter-" and "bayt-" prefixes
        // stop a chapter and a bayt with the same id from colliding.
        details.chapters.forEach { chapter ->
            item(key = "chapter-${chapter.id}") {
                // The indent is 12dp per depth level, capped at depth 3: depth 1 gives 12dp, while
                // depth 3 and depth 5 both give 36dp. Only depth-0 titles are drawn in Green.
                Column(Modifier.padding(start = (chapter.depth.coerceAtMost(3) * 12).dp, top = 18.dp)) {
                    Text(
                        chapter.title,
                        color = if (chapter.depth == 0) Green else Ink,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    chapter.category?.let {
                        Text(
                            typeLabel(it, texts),
                            color = Gold,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                    chapter.statedCount?.let {
                        Text(
                            texts.get(AppTextKey.MATNS_STATED_COUNT) + ": " + it,
                            color = Muted,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
            // Tapping a bayt opens the first ayah it is linked to, not the bayt itself; a bayt with
            // no position opens nothing.
            items(chapter.bayts, key = { "bayt-${it.id}" }) { bayt ->
                val position = bayt.positions.firstOrNull()
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 7.dp)
                        .clickable { position?.let { onOpenAyah(it.ayahId) } },
                    color = CardPaper,
                    shape = MaterialTheme.shapes.medium,
                ) {
                    Column(Modifier.padding(14.dp)) {
                        Text(withQuranicQuotes(bayt.text), style = MaterialTheme.typography.bodyLarge)
                        // The source label shows only when it differs from the bayt number as
                        // text: number 12 with label "12" shows no label, while label "12a" adds "
                        // - <source label>: 12a". A linked position then adds the surah and ayah,
                        // as in "2:255".
                        Text(
                            texts.get(AppTextKey.MATNS_BAYT) +
                                " ${bayt.number ?: ""}" +
                                (
                                    bayt.sourceBaytLabel?.takeIf { it != bayt.number.toString() }?.let {
                                        " - " + texts.get(AppTextKey.MATNS_SOURCE_BAYT_LABEL) + ": " + it
                                    } ?: ""
                                ) +
                                (position?.let { " - " + texts.get(AppTextKey.COMMON_SURAH_WORD) + " ${it.surahId}:${it.ayahNumber}" } ?: ""),
                            color = Muted,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun SurahBagScreen(state: LawhiUiState, model: LawhiViewModel) {
    val texts = LocalAppTexts.current
    // The open flag survives recomposition through remember, but not a configuration change,
    // because it is not saved state.
    var open by remember { mutableStateOf(false) }
    // If no surah matches bagSurahId, the name is empty and the picker shows only the surah word.
    val surahName = state.surahs.firstOrNull { it.id == state.bagSurahId }?.name.orEmpty()
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(texts.get(AppTextKey.BAG_TITLE), style = MaterialTheme.typography.titleLarge)
        texts.visible(AppTextKey.BAG_SUBTITLE)?.let { Text(it, color = Muted) }
        Spacer(Modifier.height(12.dp))
        Box {
            // Tapping the button only opens the menu; choosing a surah closes it and hands the id
            // to model.selectBagSurah.
            OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth().testTag("bag_surah_picker")) {
                Text(texts.get(AppTextKey.COMMON_SURAH_WORD) + " " + surahName)
            }
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                state.surahs.forEach { surah ->
                    DropdownMenuItem(
                        text = { Text("${surah.id}. ${surah.name}") },
                        onClick = { open = false; model.selectBagSurah(surah.id) },
                    )
                }
            }
        }
        LazyColumn(contentPadding = PaddingValues(top = 10.dp, bottom = 30.dp)) {
            // Sections appear in this fixed order, and entries whose type is neither value are not
            // shown on this screen.
            for (type in listOf("mutashabih", "rasm_dabt")) {
                val items = state.bagEntries.filter { it.type == type }
                // An empty type is skipped, so no section label appears without rows under it.
                if (items.isEmpty()) continue
                item { SectionLabel(typeLabel(type, texts)) }
                // The key joins type, groupId and ayahId; two entries sharing all three would give
                // a duplicate key, which LazyColumn rejects.
                items(items, key = { item -> "$type-${item.groupId}-${item.position.ayahId}" }) { item ->
                    BagRow(item) { model.openBagEntry(item) }
                }
            }
        }
    }
}

@Composable
private fun BagRow(entry: BagEntry, onClick: () -> Unit) {
    val texts = LocalAppTexts.current
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onClick),
        color = CardPaper,
        shape = RoundedCornerShape(12.dp),
    ) {
        Column(Modifier.padding(14.dp)) {
            Text(
                withQuranicQuotes(entry.title),
                fontWeight = FontWeight.Bold,
            )
            // The page part appears only when the position has a page, as in "<ayah> 7 · <page>
            // 3".
            Text(
                texts.get(AppTextKey.COMMON_AYAH_WORD) +
                    " ${entry.position.ayahNumber}" +
                    (entry.position.page?.let { " · " + texts.get(AppTextKey.COMMON_PAGE_WORD) + " $it" } ?: ""),
                color = Muted,
            )
        }
    }
}

@Composable
fun SearchScreen(state: LawhiUiState, model: LawhiViewModel) {
    val texts = LocalAppTexts.current
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(texts.get(AppTextKey.SEARCH_TITLE), style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(10.dp))
        // The field shows state.searchQuery, and every keystroke goes to model.search, so the text
        // changes only once the model updates the state.
        OutlinedTextField(
            value = state.searchQuery,
            onValueChange = model::search,
            modifier = Modifier.fillMaxWidth().testTag("search_field"),
            singleLine = true,
            label = { Text(texts.get(AppTextKey.SEARCH_HINT)) },
        )
        LazyColumn(verticalArrangement = Arrangement.spacedBy(7.dp), contentPadding = PaddingValues(top = 10.dp, bottom = 24.dp)) {
            // Results have no key and are identified by their position in the list.
            items(state.searchResults) { result ->
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable { model.openSearchResult(result) },
                    color = if (result.kind == SearchKind.QURAN) RoseSoft else CardPaper,
                    shape = MaterialTheme.shapes.medium,
                ) {
                    Column(Modifier.padding(14.dp)) {
                        val kind = kindName(result.kind, texts)
                        // The order number is shown only when it is positive and the result is not
                        // Quran text: a bayt result with sourceOrder 37 gets " - 37", while Quran
                        // results rely on the ayah locator instead.
                        val order = if (result.sourceOrder > 0 && result.kind != SearchKind.QURAN) {
                            " - ${result.sourceOrder}"
                        } else {
                            ""
                        }
                        val locator = result.ayahNumber?.let { " - " + texts.get(AppTextKey.COMMON_AYAH_WORD) + " $it" } ?: ""
                        Text("$kind$order$locator", color = Muted, style = MaterialTheme.typography.labelMedium)
                        // A blank title falls back to the excerpt, and the raw query is
                        // highlighted, because highlight builds its own key from it.
                        Text(highlight(result.title.ifBlank { result.excerpt }, state.searchQuery), fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * Marks every match of [query] in [text] the way search matches: both sides are compared as
 * searchKey, each key character remembering the text index it came from, so an unvocalised query
 * still marks the vocalised text. A match runs on over the marks that follow its last letter.
 */
private fun highlight(text: String, query: String): AnnotatedString = buildAnnotatedString {
    // The full text is appended first and styles are added over it afterwards, so a query whose
    // key is empty returns the plain text unmarked.
    append(text)
    val needle = searchKey(query)
    if (needle.isEmpty()) return@buildAnnotatedString
    // key and origin grow in lockstep: origin[i] is the index in text of the character that
    // produced key[i].
    val key = StringBuilder()
    val origin = mutableListOf<Int>()
    text.forEachIndexed { index, char ->
        val piece = when {
            // A run of whitespace adds one space to the key, and only when the key does not
            // already end in a space.
            char.isWhitespace() -> if (key.endsWith(" ")) "" else " "
            // A waw carrying a dagger alif reads as alif, which searchKey drops.
            char == '\u0648' && text.getOrNull(index + 1) == '\u0670' -> ""
            else -> searchKey(char.toString())
        }
        piece.forEach { key.append(it); origin.add(index) }
    }
    // Matches are taken without overlap: each new search starts at the end of the previous match.
    var start = key.indexOf(needle)
    while (start >= 0) {
        val end = start + needle.length
        // The span ends at the text index of the first key character after the match, so
        // characters that added nothing to the key after the last matched letter are marked too.
        // For example, key positions 0, 1 and 2 from text indices 0, 2 and 4 in a six-character
        // text give the span 0 to 6. If index 5 were a space kept in the key, the span would be 0
        // to 5.
        addStyle(SpanStyle(background = GoldSoft), origin[start], origin.getOrNull(end) ?: text.length)
        start = key.indexOf(needle, end)
    }
}

/**
 * The when has no else branch, so adding a SearchKind value breaks the build until it gets a label
 * here.
 */
private fun kindName(kind: SearchKind, texts: AppTexts): String = when (kind) {
    SearchKind.QURAN -> texts.get(AppTextKey.SEARCH_KIND_QURAN)
    SearchKind.BAYT -> texts.get(AppTextKey.SEARCH_KIND_BAYT)
    SearchKind.SHARH -> texts.get(AppTextKey.SEARCH_KIND_SHARH)
    SearchKind.SURAH -> texts.get(AppTextKey.SEARCH_KIND_SURAH)
    SearchKind.THUMN -> texts.get(AppTextKey.SEARCH_KIND_THUMN)
}

@Composable
fun AboutScreen(state: LawhiUiState, model: LawhiViewModel) {
    val context = LocalContext.current
    val texts = LocalAppTexts.current
    // Nothing is drawn until the about data is in the state.
    val about = state.about ?: return
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(18.dp)) {
        Text(texts.get(AppTextKey.ABOUT_APP_NAME), color = Green, style = MaterialTheme.typography.titleLarge)
        texts.visible(AppTextKey.ABOUT_TAGLINE)?.let {
            Text(it, color = Gold, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(14.dp))

        Surface(Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium, color = GreenSoft) {
            Column(Modifier.padding(14.dp)) {
                Text(
                    texts.get(AppTextKey.ABOUT_BUNDLE_TITLE),
                    color = Green,
                    style = MaterialTheme.typography.labelLarge,
                )
                // A demo page replaces the release and count line with the demo label; a null page
                // counts as not demo.
                val release = if (state.page?.isDemo == true) {
                    texts.get(AppTextKey.ABOUT_DEMO_BUNDLE)
                } else {
                    texts.get(AppTextKey.ABOUT_RELEASE_WORD) +
                        " ${digits(about.releaseVersion)} · ${digits(about.surahCount)} " +
                        texts.get(AppTextKey.COMMON_SURAH_WORD) +
                        " · ${digits(about.pageCount)} " +
                        texts.get(AppTextKey.COMMON_PAGE_WORD)
                }
                Text(release, style = MaterialTheme.typography.bodyLarge)
                // A surahCount of 114 or more selects the complete note and anything lower the
                // incomplete one; either note is skipped when texts.visible returns null.
                texts.visible(
                    if (about.surahCount >= 114) AppTextKey.ABOUT_COMPLETE else AppTextKey.ABOUT_INCOMPLETE,
                )?.let { Text(it, color = Muted, style = MaterialTheme.typography.labelMedium) }
                Spacer(Modifier.height(10.dp))
                // The button is disabled while state.syncing is true, so a running sync cannot be
                // started again from here, and a spinner stands in for the label.
                Button(
                    onClick = model::sync,
                    modifier = Modifier.fillMaxWidth().testTag("sync_content"),
                    enabled = !state.syncing,
                ) {
                    if (state.syncing) {
                        CircularProgressIndicator(Modifier.size(18.dp), color = CardPaper, strokeWidth = 2.dp)
                    } else {
                        Text(texts.get(AppTextKey.ABOUT_SYNC))
                    }
                }
            }
        }

        Spacer(Modifier.height(14.dp))
        // The body is selectable, so the reader can copy it.
        SelectionContainer { Text(about.body) }

        SectionLabel(texts.get(AppTextKey.ABOUT_ACCOUNT_TITLE))
        Text(
            texts.get(AppTextKey.ABOUT_GREETING) +
                " ${state.profileName}." +
                (texts.visible(AppTextKey.ABOUT_ACCOUNT_NOTE)?.let { " $it" } ?: ""),
        )
        val phone = about.phone
        val email = about.email
        // The contact heading appears only when at least one of the phone or the email exists.
        if (phone != null || email != null) {
            SectionLabel(texts.get(AppTextKey.ABOUT_CONTACT_TITLE))
        }
        // The dial intent only fills in the number; the user still places the call.
        phone?.let {
            // A device with no dialer leaves the tap without effect.
            TextButton(onClick = {
                try {
                    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it")))
                } catch (_: ActivityNotFoundException) {
                }
            }) { Text(it) }
        }
        email?.let {
            // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email
            // addresses. With none installed, the tap is without effect.
            TextButton(onClick = {
                try {
                    context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$it")))
                } catch (_: ActivityNotFoundException) {
                }
            }) { Text(it) }
        }

        Spacer(Modifier.height(18.dp))
        // Logging out goes straight to model.logout, with no confirmation on this screen.
        OutlinedButton(onClick = model::logout, modifier = Modifier.fillMaxWidth()) {
            Text(texts.get(AppTextKey.ABOUT_LOGOUT))
        }
        texts.visible(AppTextKey.ABOUT_LOGOUT_NOTE)?.let {
            Text(it, color = Muted, style = MaterialTheme.typography.labelSmall)
        }
    }
}
