/*
 * Immutable value holding body text, optional phone and email, and three counts defaulting to
 * zero.
 */
package com.velrobex.lawhi.data

data class AboutContent(
    val body: String,
    val phone: String?,
    val email: String?,
    val releaseVersion: Int = 0,
    val surahCount: Int = 0,
    val pageCount: Int = 0,
)
