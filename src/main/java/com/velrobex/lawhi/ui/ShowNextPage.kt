package com.velrobex.lawhi.ui

import com.velrobex.lawhi.LawhiViewModel

/**
 * Has no bounds check of its own: index 4 asks the model for index 5.
 */
internal suspend fun showNextPage(model: LawhiViewModel, pageIndex: Int) {
    model.showPage(pageIndex + 1)
}
