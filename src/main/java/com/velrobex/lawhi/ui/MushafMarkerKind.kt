/*
 * Three marker kinds; judgments() maps a token's groups onto them.
 */
package com.velrobex.lawhi.ui

enum class MushafMarkerKind { MUTASHABIH_COMMON, MUTASHABIH_DIFFERENCE, RASM_DABT }
