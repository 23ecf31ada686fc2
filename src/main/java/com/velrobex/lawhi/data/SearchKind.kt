/*
 * Five search categories; every SearchResult is tagged with one through its required kind field.
 */
package com.velrobex.lawhi.data

enum class SearchKind { QURAN, BAYT, SHARH, SURAH, THUMN }
