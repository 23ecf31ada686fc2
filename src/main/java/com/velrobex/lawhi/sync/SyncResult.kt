/*
 * Outcome of one sync: a newly installed version, the unchanged installed version, or a
 * user-facing failure message.
 */
package com.velrobex.lawhi.sync

sealed class SyncResult {
    data class Updated(val version: Int) : SyncResult()
    data class Current(val version: Int) : SyncResult()
    data class Failed(val message: String) : SyncResult()
}
