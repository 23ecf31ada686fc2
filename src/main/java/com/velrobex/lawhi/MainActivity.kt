/*
 * Sets up the whole Compose UI. On creation it draws edge to edge, applies the app theme and
 * forces right-to-left layout. It then builds the view model from dependencies held by the
 * application object and hands it to LawhiApp.
 */
package com.velrobex.lawhi

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.viewmodel.compose.viewModel
import com.velrobex.lawhi.ui.LawhiApp
import com.velrobex.lawhi.ui.LawhiTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            LawhiTheme {
                // Every screen below gets right-to-left layout, whatever the device locale.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    val app = application as LawhiApplication
                    val factory = LawhiViewModel.factory(
                        app.contentRepository,
                        app.profileStore,
                        app.syncManager,
                    )
                    // viewModel keeps one instance across recompositions and configuration
                    // changes, so the factory runs only when none exists yet.
                    val model = viewModel<LawhiViewModel>(factory = factory)
                    LawhiApp(model)
                }
            }
        }
    }
}
