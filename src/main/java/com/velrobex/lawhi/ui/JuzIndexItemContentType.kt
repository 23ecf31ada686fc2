package com.velrobex.lawhi.ui

import com.velrobex.lawhi.data.JuzIndexEntry

internal class JuzIndexItemContentType(
    private val items: List<JuzIndexEntry>,
) : (Int) -> Any? {
    // All rows share the same (null) content type.
    override fun invoke(index: Int): Any? {
        // Indexing the list makes an out-of-range index throw instead of quietly returning null.
        items[index]
        return null
    }
}
