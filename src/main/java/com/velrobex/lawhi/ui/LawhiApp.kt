/*
 * Builds the app's top-level Compose UI from the view model's state: a spinner until the state is
 * ready, an onboarding form while no profile name exists, and otherwise a scaffold with a bottom
 * navigation bar and one screen per AppSection. The state's texts are provided through
 * LocalAppTexts, so every composable below reads its labels with texts.get or texts.visible. User
 * actions go back to the view model as calls such as createProfile, selectSection and clearNotice,
 * and each new state recomposes the tree. The same notice string appears as an error line during
 * onboarding and as a snackbar afterwards.
 */
package com.velrobex.lawhi.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoStories
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.velrobex.lawhi.AppSection
import com.velrobex.lawhi.LawhiUiState
import com.velrobex.lawhi.LawhiViewModel
import com.velrobex.lawhi.data.AppTextKey

/**
 * Both mappings are exhaustive when expressions used as values, so adding an AppSection entry
 * stops compilation until it gets an icon and a text key here.
 */
private fun AppSection.getIcon() = when (this) { AppSection.READER -> Icons.Outlined.MenuBook; AppSection.MATNS -> Icons.Outlined.AutoStories; AppSection.BAG -> Icons.Outlined.Inventory2; AppSection.SEARCH -> Icons.Outlined.Search; AppSection.ABOUT -> Icons.Outlined.Info }
private fun AppSection.getTextKey() = when (this) { AppSection.READER -> AppTextKey.NAV_READER; AppSection.MATNS -> AppTextKey.NAV_MATNS; AppSection.BAG -> AppTextKey.NAV_BAG; AppSection.SEARCH -> AppTextKey.NAV_SEARCH; AppSection.ABOUT -> AppTextKey.NAV_ABOUT }

@Composable
fun LawhiApp(model: LawhiViewModel) {
    // collectAsState is called without an initial value, so model.state is a StateFlow; each
    // emission recomposes everything read from it below.
    val state by model.state.collectAsState()
    // The texts are provided above the branch so the loading, onboarding and main views all
    // resolve labels from the same table.
    CompositionLocalProvider(LocalAppTexts provides state.texts) {
        when {
            // Readiness is checked first, so a null profileName during loading is not taken as a
            // missing profile and the onboarding form does not flash.
            !state.ready -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            state.profileName == null -> OnboardingScreen(model::createProfile, state.notice)
            else -> MainScaffold(state, model)
        }
    }
}

@Composable
private fun MainScaffold(state: LawhiUiState, model: LawhiViewModel) {
    val texts = LocalAppTexts.current
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = Paper,
        contentWindowInsets = WindowInsets.safeDrawing,
        bottomBar = {
            NavigationBar(containerColor = CardPaper, tonalElevation = 0.dp) {
                // The declaration order of the entries sets the tab order. Each tab's label
                // doubles as its icon's content description, and its test tag is the lower-cased
                // name, for example "nav_reader" for READER.
                AppSection.entries.forEach { section ->
                    val label = texts.get(section.getTextKey())
                    NavigationBarItem(
                        selected = state.section == section,
                        onClick = { model.selectSection(section) },
                        icon = { Icon(section.getIcon(), label) },
                        label = { Text(label) },
                        modifier = Modifier.testTag("nav_${section.name.lowercase()}"),
                        colors = NavigationBarItemDefaults.colors(selectedIconColor = Green, selectedTextColor = Green, indicatorColor = GreenSoft, unselectedIconColor = Muted, unselectedTextColor = Muted),
                    )
                }
            }
        },
        snackbarHost = { state.notice?.let { notice -> Snackbar(modifier = Modifier.padding(16.dp), action = { TextButton(onClick = model::clearNotice) { Text(texts.get(AppTextKey.COMMON_OK)) } }) { Text(notice) } } },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Each screen gets the whole state and the model, so switching tabs only changes
            // state.section and keeps all other state.
            when (state.section) {
                AppSection.READER -> ReaderScreen(state, model)
                AppSection.MATNS -> MatnLibraryScreen(state, model)
                AppSection.BAG -> SurahBagScreen(state, model)
                AppSection.SEARCH -> SearchScreen(state, model)
                AppSection.ABOUT -> AboutScreen(state, model)
            }
        }
    }
}

@Composable
private fun OnboardingScreen(onSubmit: (String) -> Unit, notice: String?) {
    val texts = LocalAppTexts.current
    // rememberSaveable keeps a half-typed name through configuration changes, and it starts empty.
    var name by rememberSaveable { mutableStateOf("") }
    // The blank check is repeated here because the keyboard Done action calls submit even though
    // the button is disabled. The name is passed untrimmed, so "  Ana " reaches createProfile with
    // its spaces.
    val submit = { if (name.isNotBlank()) onSubmit(name) }
    Column(Modifier.fillMaxSize().imePadding().padding(28.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        // A plain green square with no content, drawn with the theme's extraLarge shape.
        Surface(Modifier.size(82.dp), shape = MaterialTheme.shapes.extraLarge, color = Green) {}
        Spacer(Modifier.height(24.dp))
        Text(texts.get(AppTextKey.ONBOARDING_TITLE), style = MaterialTheme.typography.titleLarge)
        // visible returns null for a text that should not appear, and then the spacer is skipped
        // as well.
        texts.visible(AppTextKey.ONBOARDING_SUBTITLE)?.let { Spacer(Modifier.height(8.dp)); Text(it, color = Muted) }
        Spacer(Modifier.height(24.dp))
        // An edit that would exceed 150 characters is rejected as a whole: pasting 200 characters
        // leaves the previous value unchanged rather than truncating it.
        OutlinedTextField(value = name, onValueChange = { if (it.length <= 150) name = it }, modifier = Modifier.fillMaxWidth().testTag("display_name"), label = { Text(texts.get(AppTextKey.ONBOARDING_NAME_LABEL)) }, keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done), keyboardActions = KeyboardActions(onDone = { submit() }), singleLine = true)
        // During onboarding the notice has no dismiss action; it stays until the view model
        // replaces or clears it.
        notice?.let { Text(it, modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.error) }
        Spacer(Modifier.height(16.dp))
        // enabled follows name on each recomposition, so typing only spaces keeps the button
        // disabled.
        Button(onClick = submit, modifier = Modifier.fillMaxWidth().testTag("create_profile"), enabled = name.isNotBlank()) { Text(texts.get(AppTextKey.ONBOARDING_START)) }
        // Like the subtitle, the privacy line and its spacer are left out when visible returns
        // null.
        texts.visible(AppTextKey.ONBOARDING_PRIVACY)?.let { Spacer(Modifier.height(12.dp)); Text(it, color = Muted, style = MaterialTheme.typography.bodySmall) }
    }
}
