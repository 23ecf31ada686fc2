/*
 * Sorts RASM_DABT markers before all other kinds. The arguments are swapped because compareValues
 * orders false before true.
 */
package com.velrobex.lawhi.ui

class RasmFirstComparator : Comparator<MushafVisualMarker> {
    override fun compare(
        left: MushafVisualMarker,
        right: MushafVisualMarker,
    ): Int = compareValues(
        right.kind == MushafMarkerKind.RASM_DABT,
        left.kind == MushafMarkerKind.RASM_DABT,
    )
}
