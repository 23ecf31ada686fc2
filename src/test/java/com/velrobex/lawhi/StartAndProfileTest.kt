/*
 * Checks what happens at app start: the seed database is installed before any activity runs,
 * onboarding appears without a profile, profile creation rejects blank names, and exactly one
 * periodic sync job is registered.
 */
package com.velrobex.lawhi

import android.app.job.JobScheduler
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextInput
import com.velrobex.lawhi.sync.ContentSyncJobService
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StartAndProfileTest : AppHarness() {
    @Test
    fun startInstallsSeedAndShowsOnboarding() {
        // These checks run before launch(), so the installation happened when the application was
        // created.
        val dir = File(app.filesDir, "content")
        assertTrue(File(dir, "content.db").isFile)
        assertFalse(File(dir, "content.previous.db").exists())
        launch(null)
        waitText("أهلًا بك في لوحي")
        // The seed installs as release 1.
        assertEquals("1", app.contentRepository.metadata("release_version"))
    }

    @Test
    fun createProfileOpensScaffold() {
        launch(null)
        clickTag("display_name")
        // The create button stays disabled for an empty name and for one made only of spaces.
        rule.onNodeWithTag("create_profile").assertIsNotEnabled()
        rule.onNodeWithTag("display_name").performTextInput("  ")
        rule.onNodeWithTag("create_profile").assertIsNotEnabled()
        // Calling the model directly bypasses the disabled button and surfaces the rejection
        // message from the profile store.
        model.createProfile(" ")
        waitText("اكتب اسم العرض أولًا")
        rule.onNodeWithTag("display_name").performTextInput("سالم")
        clickTag("create_profile")
        waitTag("nav_reader")
        assertEquals("سالم", app.profileStore.profile()?.displayName)
    }

    @Test
    fun backgroundSyncIsScheduledAtStart() {
        // single() also asserts that start registers exactly one pending job.
        val job = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single()
        assertTrue(job.isPeriodic)
        assertEquals(TimeUnit.HOURS.toMillis(12), job.intervalMillis)
        assertEquals(ContentSyncJobService::class.java.name, job.service.className)
    }
}
