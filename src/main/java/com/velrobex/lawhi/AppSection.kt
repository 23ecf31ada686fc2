/*
 * Enumerates the app's five sections, each carrying a fixed Arabic label.
 */
package com.velrobex.lawhi

enum class AppSection(val label: String) {
    READER("المصحف"),
    MATNS("المتون"),
    BAG("الحقيبة"),
    SEARCH("البحث"),
    ABOUT("حول"),
}
