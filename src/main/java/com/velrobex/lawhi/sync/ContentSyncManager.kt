/*
 * Performs one content sync: make sure a server token exists, ask for the latest release, and
 * install it when it is newer than the local one. Texts for user-facing messages come from the
 * repository, and the profile and token come from SecureProfileStore. Download and install go
 * through ReleaseVerifier. The whole run is serialised by a mutex and runs on Dispatchers.IO.
 * Every outcome is returned as a SyncResult rather than thrown, except for unexpected exception
 * types.
 */
package com.velrobex.lawhi.sync

import com.velrobex.lawhi.data.AppTextKey
import com.velrobex.lawhi.data.ContentRepository
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class ContentSyncManager(
    private val profileStore: SecureProfileStore,
    private val repository: ContentRepository,
    private val apiClient: ApiClient,
    private val verifier: ReleaseVerifier,
) {
    // The button and the background job may sync at once; one runs after the other.
    private val mutex = Mutex()

    suspend fun sync(): SyncResult = withContext(Dispatchers.IO) {
        mutex.withLock {
            val texts = repository.appTexts()
            // Without a saved profile there is no name to register, so the sync stops before any
            // network call.
            val profile = profileStore.profile() ?: return@withLock SyncResult.Failed(texts[AppTextKey.NOTICE_PROFILE_FIRST])
            try {
                // A profile created without a token registers its display name once; the returned
                // token is saved so later syncs reuse it.
                val token = profile.token
                    ?: apiClient.post("auth/register", JSONObject().put("display_name", profile.displayName))
                        .getString("token").also { profileStore.saveToken(it) }
                val release = apiClient.get("releases/latest", token)
                val version = release.getInt("version")
                // A missing or non-numeric release_version counts as 0, so any server release from
                // 1 upward installs.
                val installed = repository.metadata("release_version")?.toIntOrNull() ?: 0
                // Example: if the server announces 1 and version 2 is installed, the result is
                // Current(2), the installed number and not the announced one.
                if (version <= installed) return@withLock SyncResult.Current(installed)
                // The temp file lives in the content directory, which is where install renames it
                // into place.
                val file = verifier.tempFile()
                try {
                    apiClient.download(release.getString("path"), token, file)
                    verifier.install(file, version, release.getString("sha256"))
                } finally {
                    // If the download fails before install runs, this delete still removes the
                    // partial file.
                    file.delete()
                }
                SyncResult.Updated(version)
            } catch (error: Exception) {
                // Only network, API and JSON failures become a Failed result. Anything else is
                // rethrown, including coroutine cancellation from onStopJob.
                if (error !is ApiException && error !is IOException && error !is JSONException) throw error
                // A null message leaves the text ending in ": ", which SyncTest matches as a
                // prefix.
                SyncResult.Failed("${texts[AppTextKey.NOTICE_SYNC_FAILED]}: ${error.message.orEmpty()}")
            }
        }
    }

    /** Clears the profile and its token; the content bundle stays. */
    fun logout() = profileStore.clear()
}
