/*
 * Loads or resumes a project by id and publishes its progress as an optional ProjectLoadState that
 * observers read through projectLoadStateObservable. loadOrResumeProject is the entry point. It
 * rejects a call while another load is in progress, fetches metadata and runs a step list chosen
 * from the connection state and a debug setting. Each step's progress channel is merged into
 * LoadingState updates. It then either loads through the chosen ProjectControl and waits until
 * CurrentProjectProvider reports that project, or resumes it. Separately, init watches the current
 * project and sends opened or closed analytics events.
 */
package com.brirevik.spire.project.manager

import android.content.Context
import com.brirevik.spire.analytics.events.AnalyticsEventFactory
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.common.extensions.closeSafely
import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.common.utils.ProgressCollector
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.coroutine.ContextProvider
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.devicesettings.DebugSettings
import com.brirevik.spire.factory.AbsentOptionalFilter
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.model.ProjectState2
import com.brirevik.spire.project.model.WaveformCache
import com.brirevik.spire.project.model.WaveformSample
import com.brirevik.spire.project.repository.ProjectMetadataRepository
import com.brirevik.spire.project.repository.ProjectSyncer
import com.brirevik.spire.project.repository.WaveformRepository
import com.brirevik.spire.project.utils.ClipFileChecker
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.data.hasMoshiAnnotation
import com.brirevik.spire.remote.data.project.UnloadCurrentProjectCommand
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Optional
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Loads or resumes projects, using [LocalProjectControl] for local sessions
 * and [RemoteProjectControl] for remote sessions, and publishes the
 * current [ProjectLoadState].
 */
@Singleton
class ProjectLoadManager @Inject constructor(
    private val projectMetadataRepository: ProjectMetadataRepository,
    private val projectSyncer: ProjectSyncer,
    private val spireRemoteConnectionModel: ConnectionStatus,
    private val waveformRepository: WaveformRepository,
    private val waveformDataCache: WaveformCache,
    private val projectModelProvider: CurrentProjectProvider,
    private val localProjectControl: LocalProjectControl,
    private val remoteProjectControl: RemoteProjectControl,
    private val coroutineContextProvider: ContextProvider,
    private val localProjectUtils: ClipFileChecker,
    private val commandClient: RemoteRequests,
    private val debugSettingsRepository: DebugSettings,
    context: Context,
    private val analyticsManager: AnalyticsManager,
    private val analyticsUtils: AnalyticsEventFactory
) {
    /**
     * Holds the analytics subscription made in init.
     */
    private val disposables = CompositeDisposable()

    // Project Load State
    private sealed class LoadStep(val progressChannel: Channel<Float>) {

        class WaveformStep(
            progressChannel: Channel<Float>
        ) : LoadStep(progressChannel)

        class SyncStep(
            progressChannel: Channel<Float>
        ) : LoadStep(progressChannel)

        class AudioCheckStep(
            progressChannel: Channel<Float>
        ) : LoadStep(progressChannel)
    }

    sealed class ProjectLoadState(val projectId: String) {
        /**
         * Only LoadingState counts as loading, so a failed, loaded or cancelled state does not
         * block a new load.
         */
        fun isLoading(): Boolean {
            return this is LoadingState
        }

        /**
         * Starts at 0f when loadOrResumeProject begins; later values come from the combined step
         * channels.
         */
        class LoadingState(
            projectId: String,
            val progress: Float
        ) : ProjectLoadState(projectId)

        class FailedState(projectId: String) : ProjectLoadState(projectId)
        class LoadedState(projectId: String) : ProjectLoadState(projectId)
        class CancelledState(projectId: String) : ProjectLoadState(projectId)
    }

    /**
     * Empty means that no load has been posted yet, or that resetLoadState has cleared it.
     */
    private val projectLoadStateSubject: BehaviorValue<Optional<ProjectLoadState>> =
        BehaviorValue(Optional.empty())

    /**
     * Read-only view of the same value, so only this class can post states.
     */
    val projectLoadStateObservable: ReadableValue<Optional<ProjectLoadState>> = projectLoadStateSubject

    // Project Loading
    private val isLoadingProject: Boolean
        get() = projectLoadStateSubject.value.map { it.isLoading() }.orElse(false)

    /**
     * Re-evaluated on every read: the remote control is used while connected, the local one
     * otherwise.
     */
    private val selectProjectControl: ProjectControl
        get() = when {
            !spireRemoteConnectionModel.isConnected() -> localProjectControl
            else -> remoteProjectControl
        }

    /**
     * distinctUntilChanged drops repeated equal values, so one project change produces one
     * analytics event. Leading values matching AbsentOptionalFilter are skipped before that.
     */
    init {
        disposables.add(projectModelProvider.currentProject.flowable
            .skipWhile(AbsentOptionalFilter)
            .distinctUntilChanged()
            .subscribe { projectModel ->
                if (projectModel.isPresent) {
                    trackProjectLoaded(projectModel.get())
                } else {
                    trackNoProject()
                }
            })
    }

    /**
     * The list order is the run order. When connected it is sync then waveforms; otherwise, with
     * debug audio load enabled, it is audio check then waveforms; otherwise it is the audio check
     * alone.
     */
    private fun buildLoadingSteps(): List<LoadStep> {
        return when {
            spireRemoteConnectionModel.isConnected() -> {
                listOf(
                    LoadStep.SyncStep(Channel()),
                    LoadStep.WaveformStep(Channel())
                )
            }

            debugSettingsRepository.isDebugAudioLoadEnabled() -> {
                listOf(
                    LoadStep.AudioCheckStep(Channel()),
                    LoadStep.WaveformStep(Channel())
                )
            }

            else -> listOf(LoadStep.AudioCheckStep(Channel()))
        }
    }

    /**
     * Pairs tracks with waveform lists by index. Example: with 3 tracks and 2 lists, the third
     * track posts FailedState while the first two are cached. The loop continues and returns
     * nothing, and any lists beyond the track count are ignored.
     */
    private fun storeTrackWaveforms(
        projectMetadata: ProjectMetadata,
        trackWaveforms: List<List<WaveformSample>>
    ) {
        projectMetadata.tracks.forEachIndexed { index, trackMetadata ->
            val waveform = trackWaveforms.getOrNull(index)

            when (waveform) {
                null -> {
                    zerror("Failed to get waveform for track")
                    postLoadState(ProjectLoadState.FailedState(projectMetadata.id))
                }

                else -> waveformDataCache.putWaveformData(trackMetadata.id, waveform)
            }
        }
    }

    /**
     * Sends the closed event, then a dialog-dismissed event labelled "Project name".
     */
    private fun trackNoProject() {
        val analyticsEvent = analyticsUtils.buildProjectClosedEvent()
        analyticsManager.trackEvent(analyticsEvent)
        analyticsManager.trackDialogDismissed("Project name")
    }

    /**
     * Sets the "Project name" user property before sending the opened event.
     */
    private fun trackProjectLoaded(projectState: ProjectState2) {
        analyticsManager.setUserProperties(mapOf("Project name" to projectState.name.value))
        val analyticsEvent = analyticsUtils.buildProjectOpenedEvent(projectState)
        analyticsManager.trackEvent(analyticsEvent)
    }

    /**
     * Logs unless both the new and the current state are LoadingState, so a run of progress
     * updates logs only its first value. The value is set in every case.
     */
    private fun postLoadState(projectLoadState: ProjectLoadState) {
        if (projectLoadState !is ProjectLoadState.LoadingState ||
            projectLoadStateSubject.value.getOrNull() !is ProjectLoadState.LoadingState) {
            Timber.d("Setting projectLoadState to $projectLoadState")
        }
        projectLoadStateSubject.setValue(Optional.of(projectLoadState))
    }

    /**
     * Sends the command without waiting; a failed response is only logged.
     */
    private fun unloadCurrentProject() {
        val unloadProjectCommand = UnloadCurrentProjectCommand()
        val serializedCommand = with(unloadProjectCommand) {
            when {
                // The JSON body is built only when the command class carries the Moshi annotation;
                // otherwise the payload is null.
                this::class.hasMoshiAnnotation() -> {
                    var adapter = MoshiProvider.moshi.adapter(UnloadCurrentProjectCommand::class.java)
                    // The command's own serializeNulls flag decides whether null fields are
                    // written to the JSON.
                    if (serializeNulls) {
                        adapter = adapter.serializeNulls()
                    }
                    adapter.toJsonSafely(unloadProjectCommand)
                        .also { json -> Timber.d("Serialized ${UnloadCurrentProjectCommand::class.simpleName}: $json") }
                }
                else -> null
            }
        }

        commandClient.sendRequest(
            SerializedCommand(
                unloadProjectCommand.commandName,
                serializedCommand,
                RemoteResponseDeserializer(unloadProjectCommand)
            )
        ) { successful, response ->
            if (!successful) {
                Timber.e("Failed to unload project: $response")
            }
        }
    }

    /**
     * Returns true only after CurrentProjectProvider reports a project with this id.
     */
    private suspend fun doLoadProject(
        projectMetadata: ProjectMetadata,
        projectControl: ProjectControl
    ): Boolean {
        val projectId = projectMetadata.id
        Timber.d("Loading project $projectId")

        // takeUntil completes the stream at the first emission whose id matches, and that
        // completion is the signal awaited below.
        val loadedSignal = projectModelProvider.currentProject.flowable
            .takeUntil { projectModel ->
                val projectLoaded = projectModel.map { it.id == projectId }.orElse(false)
                projectLoaded
            }

        // When the control refuses the load, FailedState is posted and the method returns without
        // waiting for the signal.
        if (!projectControl.loadProject(projectMetadata)) {
            Timber.e("Error loading project with ID $projectId")
            postLoadState(ProjectLoadState.FailedState(projectId))
            return false
        }

        // This local set shadows the field. The finally block disposes it, so the subscription is
        // released whether the wait resumes or is cancelled.
        val disposables = CompositeDisposable()
        try {
            // Wait until the loaded project is reported by the project model provider
            suspendCancellableCoroutine<Unit> { continuation ->
                disposables.add(loadedSignal.doOnComplete { continuation.resume(Unit) }.subscribe())
            }
        } finally {
            disposables.dispose()
        }

        // Posted only after the provider has confirmed the project, so LoadedState implies that it
        // is current.
        postLoadState(ProjectLoadState.LoadedState(projectId))
        Timber.d("Loaded project with ID $projectId")
        return true
    }

    /**
     * Resumes an already loaded project.
     */
    private suspend fun doResumeProject(projectId: String) {
        Timber.d("Resuming project $projectId")
        // Reads selectProjectControl again here, rather than using the control captured in
        // loadOrResumeProject.
        selectProjectControl.clearUndoRedoHistory()
        postLoadState(ProjectLoadState.LoadedState(projectId))
    }

    /**
     * The public API for doing a project load.  Will load or resume the project
     * depending on whether it is already loaded.  Just a wrapper around [doLoadProject] or
     * [doResumeProject] depending on whether the requested project is loaded.
     *
     * Steps:
     *
     *  1. Generate a [ProjectMetadata]
     *  2. Run the project loading steps for the project
     *  3. Resume project or load it depending on whether it is currently loaded
     */
    suspend fun loadOrResumeProject(projectId: String): Boolean {
        // All work, including the blocking metadata lookup, runs on the IO context.
        return withContext(coroutineContextProvider.ioContext) {
            // Captured once, so a connection change during the steps does not switch the control
            // used by doLoadProject.
            val projectControl = selectProjectControl
            try {
                Timber.d("Load or resume project $projectId")

                // Locking on the manager makes the check and the LoadingState post one atomic
                // step. Of two concurrent calls, the second sees LoadingState and returns false.
                synchronized(this@ProjectLoadManager) {
                    if (isLoadingProject) {
                        Timber.w("Tried to load a project while already loading a project")
                        return@withContext false
                    }

                    postLoadState(ProjectLoadState.LoadingState(projectId, 0f))
                }

                val projectMetadata = projectMetadataRepository.getProjectMetadata(projectId)

                // A missing metadata record ends the load with FailedState before any step runs.
                if (projectMetadata == null) {
                    Timber.e("Failed to get project metadata.")
                    postLoadState(ProjectLoadState.FailedState(projectId))
                    return@withContext false
                }

                // runProjectLoadingSteps posts FailedState itself, so no further state is posted
                // here.
                if (!runProjectLoadingSteps(projectMetadata)) {
                    return@withContext false
                }

                // An already loaded project is resumed instead of loaded again
                val isAlreadyLoaded = projectModelProvider.currentProject.value.map { it.id == projectId }.orElse(false) == true
                if (!isAlreadyLoaded) {
                    return@withContext doLoadProject(projectMetadata, projectControl)
                } else {
                    doResumeProject(projectMetadata.id)
                    return@withContext true
                }
            } catch (e: CancellationException) {
                Timber.d("Project loading cancelled")
                postLoadState(ProjectLoadState.CancelledState(projectId))
                unloadCurrentProject()
                return@withContext false
            }
        }
    }

    /**
     * Only clears the published state. A load still running will post new states afterwards.
     */
    fun resetLoadState() {
        Timber.d("Resetting ProjectLoadState")
        projectLoadStateSubject.setValue(Optional.empty())
    }

    //This is a wrapper for a series of functions that need to happen to load a project.
    //The steps currently differ for remote and local load.
    private suspend fun runProjectLoadingSteps(projectMetadata: ProjectMetadata): Boolean {
        // coroutineScope returns only after its launched children finish, so on success the result
        // waits for the progress job to end.
        return coroutineScope {
            val projectId = projectMetadata.id
            val progressChannel = Channel<Float>()

            val loadingSteps = buildLoadingSteps()
            val stepProgressChannels = loadingSteps.map { it.progressChannel }

            // The first child merges the step channels into progressChannel. The second turns each
            // merged value into a LoadingState.
            val progressChannelJob = launch {
                launch { ProgressCollector.combine(stepProgressChannels, progressChannel) }
                launch {
                    for (progress in progressChannel) {
                        postLoadState(ProjectLoadState.LoadingState(projectId, progress))
                    }
                }
            }

            // The progress job is cancelled and joined before FailedState is posted, so a late
            // LoadingState cannot overwrite the failure.
            val failLoad: suspend (String) -> Unit = { errorMessage ->
                Timber.e(errorMessage)
                progressChannelJob.cancelAndJoin()
                postLoadState(ProjectLoadState.FailedState(projectId))
            }

            // Steps run one after another in the order returned by buildLoadingSteps. The first
            // failure returns false, and the remaining steps are skipped.
            for (step in loadingSteps) {
                when (step) {
                    is LoadStep.SyncStep -> {
                        if (!projectSyncer.syncProject(projectId, step.progressChannel)) {
                            failLoad("Failed to sync project $projectId")
                            return@coroutineScope false
                        }
                    }
                    is LoadStep.WaveformStep -> {
                        // A null result from the repository means the waveforms could not be
                        // fetched.
                        val trackWaveforms = waveformRepository.getWaveforms(projectMetadata, step.progressChannel)
                        if (trackWaveforms == null) {
                            failLoad("Failed to get waveforms")
                            return@coroutineScope false
                        }
                        storeTrackWaveforms(projectMetadata, trackWaveforms)
                    }
                    is LoadStep.AudioCheckStep -> {
                        if (localProjectUtils.hasMissingClipFiles(projectMetadata)) {
                            failLoad("Missing project audio file")
                            return@coroutineScope false
                        }
                    }
                }

                // Reached only after a step succeeds. A failed step returns before this line,
                // leaving its channel to the cancellation done in failLoad.
                step.progressChannel.closeSafely()
            }

            // Every step passed; the caller then decides whether to load or resume.
            true
        }
    }
}
