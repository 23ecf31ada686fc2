/*
 * Schedules a periodic content sync with the platform JobScheduler and runs each sync from a
 * JobService. scheduleContentSync registers a job under one fixed id. It skips registering when a
 * job with that id is already pending, because scheduling the same id again would replace the
 * pending job. When the job fires, onStartJob launches the sync on a main-thread coroutine scope
 * and reports that work is still running. The job is then finished from inside that coroutine, or
 * cancelled by onStopJob or onDestroy.
 */
package com.velrobex.lawhi.sync

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import com.velrobex.lawhi.LawhiApplication
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

private const val CONTENT_SYNC_JOB_ID = 4101

/** Registers the periodic sync once; a pending job keeps its schedule across app starts. */
fun scheduleContentSync(context: Context) {
    val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    if (scheduler.getPendingJob(CONTENT_SYNC_JOB_ID) != null) return
    scheduler.schedule(
        JobInfo.Builder(CONTENT_SYNC_JOB_ID, ComponentName(context, ContentSyncJobService::class.java))
            .setPeriodic(TimeUnit.HOURS.toMillis(12))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .build()
    )
}

class ContentSyncJobService : JobService() {
    private val scope = MainScope()
    private var job: Job? = null

    override fun onStartJob(params: JobParameters): Boolean {
        val syncManager = (applicationContext as LawhiApplication).syncManager
        // The coroutine starts on the main dispatcher; sync() moves its own work onto
        // Dispatchers.IO.
        job = scope.launch {
            syncManager.sync()
            // Passing false tells the scheduler not to retry this run; the periodic schedule
            // continues regardless.
            jobFinished(params, false)
        }
        // Returning true keeps the job alive until jobFinished is called from the coroutine above.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        job?.cancel()
        // Returning true asks the scheduler to run a stopped job again later.
        return true
    }

    override fun onDestroy() {
        // Cancelling the scope ends any sync still running when the service is torn down.
        scope.cancel()
        super.onDestroy()
    }
}
