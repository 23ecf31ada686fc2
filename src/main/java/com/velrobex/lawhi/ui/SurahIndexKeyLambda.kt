/*
 * Turns an (index, item) key function into an index-only one by looking up each item.
 */
package com.velrobex.lawhi.ui

internal class SurahIndexKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
