package com.brirevik.spire.project.manager

import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.utils.ContentFileCleaner
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class DiskCleanupBackgroundJob(
    private val fileSystemUtils: FileSystemUtils,
    private val moshi: Moshi
) {
    private var diskCleanupJob: Job? = null

    /**
     * Launch a background job to perform disk cleanup.
     *
     * This job will delete files that are no longer referenced.
     * The cleanup will occur concurrently and will not block execution.
     *
     * The caller can optionally wait for the job to finish by calling [waitForDiskCleanupJob].
     */
    fun beginDiskCleanupJob() {
        // Only an active job is rejected; a finished or cancelled job lets a new cleanup launch.
        if (diskCleanupJob?.isActive == true) {
            zerror("Cannot begin disk cleanup while it is already in progress")
            return
        }

        // GlobalScope ties the job to no caller's scope, so it runs until deleteUnreferencedFiles
        // returns; the reference is kept only so callers can wait on it.
        diskCleanupJob = GlobalScope.launch(Dispatchers.IO) {
            ContentFileCleaner.deleteUnreferencedFiles(moshi, fileSystemUtils)
        }
    }

    /**
     * Suspends until the background disk cleanup job finishes.
     */
    suspend fun waitForDiskCleanupJob() {
        // Returns at once if no cleanup was ever started or the last one already ended.
        diskCleanupJob?.let { cleanupJob ->
            if(cleanupJob.isActive) {
                Timber.d("Waiting for disk cleanup to finish.")
                cleanupJob.join()
            }
        }
    }
}
