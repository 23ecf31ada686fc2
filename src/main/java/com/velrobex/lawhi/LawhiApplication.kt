/*
 * Builds the shared content database, repository, profile store and sync manager once when the
 * process starts, then schedules content sync. Other components read these through the application
 * instance. The setters are private, so only onCreate assigns them, and reading one before
 * onCreate runs throws.
 */
package com.velrobex.lawhi

import android.app.Application
import com.velrobex.lawhi.data.ContentDatabase
import com.velrobex.lawhi.data.ContentRepository
import com.velrobex.lawhi.sync.ApiClient
import com.velrobex.lawhi.sync.ContentSyncManager
import com.velrobex.lawhi.sync.ReleaseVerifier
import com.velrobex.lawhi.sync.SecureProfileStore
import com.velrobex.lawhi.sync.scheduleContentSync

class LawhiApplication : Application() {
    lateinit var contentRepository: ContentRepository
        private set
    lateinit var profileStore: SecureProfileStore
        private set
    lateinit var syncManager: ContentSyncManager
        private set

    override fun onCreate() {
        super.onCreate()
        // ensureInstalled runs before the repository and release verifier receive the database, so
        // both start from an installed database.
        val database = ContentDatabase(this).also { it.ensureInstalled() }
        contentRepository = ContentRepository(database)
        profileStore = SecureProfileStore(this)
        // The API base URL comes from the lawhi.api system property, falling back to the built-in
        // address when that property is unset.
        syncManager = ContentSyncManager(profileStore, contentRepository, ApiClient(System.getProperty("lawhi.api") ?: "https://content.example/api/v1"), ReleaseVerifier(database))
        scheduleContentSync(this)
    }
}
