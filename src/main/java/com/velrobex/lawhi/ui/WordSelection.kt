/*
 * Turns the view model into a function value that passes each word to selectWord.
 */
package com.velrobex.lawhi.ui

import com.velrobex.lawhi.LawhiViewModel
import com.velrobex.lawhi.data.WordToken

internal class WordSelection(private val model: LawhiViewModel) : (WordToken) -> Unit {
    override fun invoke(word: WordToken) {
        model.selectWord(word)
    }
}
