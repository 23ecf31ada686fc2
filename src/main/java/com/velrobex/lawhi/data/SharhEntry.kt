/*
 * Holds a body text tagged by a free-form string kind, with an author that may be null.
 */
package com.velrobex.lawhi.data

data class SharhEntry(
    val kind: String,
    val body: String,
    val author: String?
)
