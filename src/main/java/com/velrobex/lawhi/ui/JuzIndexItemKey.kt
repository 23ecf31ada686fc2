package com.velrobex.lawhi.ui

import com.velrobex.lawhi.data.JuzIndexEntry

/**
 * Builds each lazy-list item key by passing an index and its entry to key.
 */
internal class JuzIndexItemKey(
    private val key: (Int, JuzIndexEntry) -> Any,
    private val items: List<JuzIndexEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
