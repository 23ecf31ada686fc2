/*
 * Hands a Mushaf page to loadMushafPageVisual and suspends until it returns the page visual.
 */
package com.velrobex.lawhi.ui

import android.content.Context
import com.velrobex.lawhi.data.MushafPage

internal suspend fun loadVisualPage(context: Context, page: MushafPage): MushafPageVisual =
    loadMushafPageVisual(context, page)
