package com.velrobex.lawhi.ui

import com.velrobex.lawhi.LawhiViewModel

/**
 * Has no bounds check of its own: pager index 4 asks the model for page 5.
 */
internal suspend fun showSettledPage(model: LawhiViewModel, pageIndex: Int) {
    model.showPage(pageIndex + 1)
}
