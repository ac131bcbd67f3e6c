/*
 * Runs one project sync at a time as a coroutine on the UI context and publishes its state, Idle
 * or Syncing with progress, through getState. beginProjectSync fetches sync data for the remote
 * project and runs doSync when the data is present. Its finally block sets Idle whether the sync
 * finished, found no data or was cancelled. requestProjectSync starts a sync, or queues one to run
 * after the active job completes.
 */
package com.brirevik.spire.project.manager

import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.coroutine.ContextProvider
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.project.repository.ProjectSyncer
import com.brirevik.spire.project.repository.ProjectSyncer.ProjectSyncData
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Handles syncing a project
 */
class ProjectSyncBackgroundJob(
        private val projectSyncer: ProjectSyncer,
        private val coroutineContextProvider: ContextProvider
) {

    /**
     * Defines possible sync states
     */
    sealed class SyncState {
        object Idle: SyncState()
        data class Syncing(val progress: Float): SyncState()

        /**
         * Only Syncing followed by Syncing is reported as disallowed; any change to or from Idle
         * is allowed.
         */
        fun canTransitionTo(newState: SyncState): Boolean =
                !((this is Syncing) && (newState is Syncing))

    }

    private val state: BehaviorValue<SyncState> = BehaviorValue(SyncState.Idle)
    private val stateFlow: ReadableValue<SyncState> = state
    private var activeJob: Job? = null

    private fun updateState(newState: SyncState) {
        // The check only decides whether the change is logged; the value is set either way,
        // including on each Syncing progress update after the first.
        if (state.value.canTransitionTo(newState)) {
            Timber.d("Setting state to ${newState.javaClass}")
        }

        state.setValue(newState)
    }

    fun beginProjectSync(projectId: String) {
        // A finished job, or no job yet, lets a new sync begin.
        if (activeJob?.isActive == true) {
            zerror("Cannot begin project sync while one is already in progress")
            return
        }

        activeJob = GlobalScope.launch(coroutineContextProvider.uiContext) {
            try {
                // 1. Begin sync
                val syncData = projectSyncer.getProjectSyncDataForRemoteProject(projectId)
                if (syncData != null) {
                    doSync(syncData)
                } else {
                    Timber.w("Could not retrieve project sync data. Cannot perform sync")
                }
            } catch (e: CancellationException) {
                // Cancellation is logged and not rethrown; the finally block still resets the
                // state.
                Timber.d("Project sync cancelled.")
            } finally {
                updateState(SyncState.Idle)
            }
        }
    }

    /**
     * Restarts the project sync. If a sync is still active, waits for it to complete and
     * then requests the sync again; otherwise begins a new sync right away.
     */
    fun requestProjectSync(projectId: String) {
        if (activeJob?.isActive == true) {
            // The handler calls this method again, so it begins a sync or, if another job is
            // active by then, waits for that job as well.
            activeJob?.invokeOnCompletion {
                requestProjectSync(projectId)
            }
        } else {
            beginProjectSync(projectId)
        }
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    private suspend fun doSync(syncData: ProjectSyncData): Boolean = coroutineScope {
        val progress = Channel<Float>()
        // Progress becomes Syncing states only when audio files are missing.
        if (syncData.missingAudioFileNames.isNotEmpty()) {
            launch {
                for (progressUpdate in progress) {
                    updateState(SyncState.Syncing(progressUpdate))
                }
            }
        }

        // The Boolean result comes from the syncer. coroutineScope also waits for the progress
        // collector, which loops until the channel is closed.
        projectSyncer.syncProjectFromSpireDeviceToHook(syncData, progress)
    }

    fun getState(): ReadableValue<SyncState> = stateFlow
}
