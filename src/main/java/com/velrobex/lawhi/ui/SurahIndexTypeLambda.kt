package com.velrobex.lawhi.ui

internal class SurahIndexTypeLambda(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    // No content type is used, but the index is still looked up.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, even though null is returned.
        items[index]
        return null
    }
}
