/*
 * Pairs a common set and a difference set of integers; repeated values collapse within each set.
 */
package com.velrobex.lawhi.data

data class MutashabihSelection(
    val common: Set<Int>,
    val difference: Set<Int>
)
