package com.brirevik.spire.factory

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.brirevik.spire.analytics.data.AnalyticsEvent
import com.brirevik.spire.analytics.data.ShareProgress
import com.brirevik.spire.analytics.events.AnalyticsEventFactory
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.devicesettings.DebugSettings
import com.brirevik.spire.di.logging.DiagnosticsExporter
import com.brirevik.spire.common.network.FileDownloader
import com.brirevik.spire.export.internal.AudioImportManager
import com.brirevik.spire.export.internal.TransferPlusDownloader
import io.reactivex.Flowable
import com.brirevik.spire.firmware.repository.SecretFirmwareTestingArea
import com.brirevik.spire.imports.ImportActionSource
import com.brirevik.spire.imports.ImportResult
import com.brirevik.spire.q.importing.ImportFilter
import com.brirevik.spire.q.importing.ImportIdentifierResolver
import com.brirevik.spire.playback.AudioEngineControl
import com.brirevik.spire.playback.RecordingStateProvider
import com.brirevik.spire.prefs.AppSettings
import com.brirevik.spire.project.manager.ProjectLoadManager
import com.brirevik.spire.project.manager.ProjectSyncBackgroundJob
import com.brirevik.spire.project.manager.ProjectSyncSubscriber
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.model.RecordingWaveformAccumulator
import com.brirevik.spire.project.nativewrapper.NativeProjectControl
import com.brirevik.spire.project.nativewrapper.TrackColorProvider
import com.brirevik.spire.project.repository.ProjectMetadataRepository
import com.brirevik.spire.project.repository.ProjectRepository
import com.brirevik.spire.projects.factory.ProjectList
import com.brirevik.spire.projects.factory.ProjectList.ProjectListItem
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.sharing.project.ProjectImporter
import com.squareup.moshi.Moshi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import javax.inject.Inject
import kotlin.coroutines.resume

/**
 * The project list's view model: the merged list of the projects on the device and on the phone
 * ([ProjectMetadataRepository.getProjectList]), and opening, creating, deleting them; while it
 * lives, a project the device reports as changed is synced to the phone (the injected
 * [projectSyncSubscriber]) and the list follows.
 *
 * It also imports: a file the user picks ([importFile]: an audio file becomes a one-track project,
 * a .spire file the project it holds) and a shared project's link the app was opened with or that
 * is on the clipboard ([processPendingLinks]: downloaded, then imported as a .spire file), and
 * gathers the phone's and the recorder's diagnostics into one file to share ([exportDiagnostics]).
 */
class ProjectSession @Inject constructor(
    application: Application,
    private val projectRepository: ProjectRepository,
    private val projectMetadataRepository: ProjectMetadataRepository,
    private val spireRemoteConnectionModel: ConnectionStatus,
    private val projectLoadManager: ProjectLoadManager,
    private val projectModelProvider: CurrentProjectProvider,
    private val audioEngineControl: AudioEngineControl,
    private val recordingStateProvider: RecordingStateProvider,
    private val audioImportManager: AudioImportManager,
    private val secretFirmwareTestingArea: SecretFirmwareTestingArea,
    private val diagnosticsExporter: DiagnosticsExporter,
    private val importIdentifierResolver: ImportIdentifierResolver,
    private val projectImporter: ProjectImporter,
    val analyticsManager: AnalyticsManager,
    private val analyticsUtils: AnalyticsEventFactory,
    val transferPlusDownloader: TransferPlusDownloader,
    private val projectSyncBackgroundJob: ProjectSyncBackgroundJob,
    val commandClient: RemoteRequests,
    private val fileSystemUtils: FileSystemUtils,
    private val nativeProjectControl: NativeProjectControl,
    private val moshi: Moshi,
    private val armingAndColorUtils: TrackColorProvider,
    private val debugSettings: DebugSettings,
    private val appSettings: AppSettings
) : AndroidViewModel(application) {

    /** Set after construction (ProjectMembersInjector). */
    @Inject lateinit var waveformAccumulator: RecordingWaveformAccumulator

    /** Set after construction; from then on each /project/updated of the device syncs that project. */
    @Inject lateinit var projectSyncSubscriber: ProjectSyncSubscriber

    private val disposables = CompositeDisposable()

    private val projectListData = MutableLiveData<ProjectList>()

    /** The projects, most recently modified first; not set until the first list arrives. */
    val projectList: LiveData<ProjectList> = projectListData

    private val listFailedData = MutableLiveData(false)

    /** True when the last list request failed (a store did not answer). */
    val listFailed: LiveData<Boolean> = listFailedData

    private val loadEventData = MutableLiveData<ProjectLoadEvent>(ProjectLoadEvent.NotStarted)

    /** What happened to the last open, create or delete. */
    val loadEvents: LiveData<ProjectLoadEvent> = loadEventData

    private val loadStateData = MutableLiveData<ProjectLoadState>(ProjectLoadState.Idle)

    val loadState: LiveData<ProjectLoadState> = loadStateData

    private var listJob: Job? = null

    /** The end of each import (audio file, project file, downloaded link), on the main thread. */
    private val importEnds: Flowable<ImportResult> =
        Flowable.merge(projectImporter.importResults, audioImportManager.events).observeOn(AndroidSchedulers.mainThread())

    val importResults: LiveData<ImportResult> = LiveDataReactiveStreams.fromPublisher(importEnds)

    /** True while a project file is being imported (also one a link downloaded). */
    val projectImporting: LiveData<Boolean> = LiveDataReactiveStreams.fromPublisher(projectImporter.state.flowable
        .map { it is ProjectImporter.ImportState.Importing }.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()))

    /** True while a shared project is downloading. */
    val downloading: LiveData<Boolean> = LiveDataReactiveStreams.fromPublisher(transferPlusDownloader.downloadStatus.flowable
        .map { it == FileDownloader.DownloadState.Downloading }.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()))

    val isRemoteConnected: Boolean get() = spireRemoteConnectionModel.isConnected()

    /** The id of the project loaded now (on the device, or on the phone), or null. */
    val currentProjectId: String?
        get() = projectModelProvider.currentProject.value.map { it.id }.orElse(null)

    init {
        // A finished sync (the sync job back to Idle) may have changed what the phone holds.
        disposables.add(projectSyncBackgroundJob.getState().flowable
            .skip(1)
            .filter { it is ProjectSyncBackgroundJob.SyncState.Idle }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { refreshProjectList() })
        // Each import's end, whatever its outcome, is sent as "Import completed"; an imported project joins the list.
        disposables.add(importEnds.subscribe { result ->
            val progress = when (result) {
                is ImportResult.Succeeded -> ShareProgress.Idle
                is ImportResult.Canceled -> ShareProgress.ProgressError
                is ImportResult.Failed -> ShareProgress.ProgressValue(result.importFailure.message)
            }
            analyticsManager.trackEvent(analyticsUtils.buildImportCompletedEvent(progress, result.importResultData))
            if (result is ImportResult.Succeeded) refreshProjectList()
        })
        // Sync progress of the project being opened.
        disposables.add(projectLoadManager.projectLoadStateObservable.flowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                val loading = state.orElse(null) as? ProjectLoadManager.ProjectLoadState.LoadingState
                if (loading != null && loadStateData.value is ProjectLoadState.LoadingProject) {
                    loadEventData.value = ProjectLoadEvent.Syncing(loading.progress)
                }
            })
    }

    /** Asks both stores for their projects again and publishes the merged list. */
    fun refreshProjectList() {
        listJob?.cancel()
        listJob = viewModelScope.launch {
            val models = projectMetadataRepository.getProjectList()
            if (models == null) {
                Timber.w("Failed to get the project list")
                listFailedData.value = true
                return@launch
            }
            listFailedData.value = false
            projectListData.value = ProjectList(models)
        }
    }

    /**
     * Opens [item]: on the device (synced to the phone first) when connected, else on the phone;
     * [onOpened] runs once it is the current project.
     */
    fun openProject(item: ProjectListItem, onOpened: () -> Unit) {
        if (loadStateData.value is ProjectLoadState.LoadingProject) {
            Timber.w("Already opening a project")
            return
        }
        val remote = isRemoteConnected
        loadStateData.value = ProjectLoadState.LoadingProject(item)
        loadEventData.value = ProjectLoadEvent.ProjectLoadStarted(item)
        viewModelScope.launch {
            val loaded = projectLoadManager.loadOrResumeProject(item.projectId)
            projectLoadManager.resetLoadState()
            loadStateData.value = ProjectLoadState.Finished
            if (!loaded) {
                loadEventData.value = ProjectLoadEvent.ProjectLoadError(item)
                loadStateData.value = ProjectLoadState.Idle
                return@launch
            }
            loadEventData.value = if (remote) {
                ProjectLoadEvent.ProjectLoadedRemotely(item)
            } else {
                ProjectLoadEvent.ProjectLoadedLocally(item, debugSettings.isLocalProjectViewEnabled)
            }
            loadStateData.value = ProjectLoadState.Idle
            onOpened()
        }
    }

    /**
     * Creates a new project on the device, which loads it; [onCreated] gets its name once the app
     * sees it as the current project (null on failure).
     */
    fun createProject(onCreated: (String?) -> Unit) {
        viewModelScope.launch {
            // Read before the request: the device's state update can make the new project current
            // before the reply arrives.
            val previousId = currentProjectId
            val created = suspendCancellableCoroutine<Boolean> { continuation ->
                projectRepository.createProject { success -> continuation.resume(success) }
            }
            if (!created) {
                Timber.w("Failed to create a project")
                onCreated(null)
                return@launch
            }
            analyticsManager.trackEvent(AnalyticsEvent("Project created"))
            // The device loads the new project; its state update makes it the current one.
            val project = projectModelProvider.currentProject.flowable
                .filter { it.isPresent && it.get().id != previousId }
                .map { it.get() }
                .firstElement()
                .timeout(10, java.util.concurrent.TimeUnit.SECONDS)
                .onErrorComplete()
                .observeOn(AndroidSchedulers.mainThread())
            disposables.add(project.subscribe({ onCreated(it.name.value) }, { onCreated(null) }, { onCreated(null) }))
            refreshProjectList()
        }
    }

    /** Deletes [item] from the phone and from the device. */
    fun deleteProject(item: ProjectListItem) {
        viewModelScope.launch {
            if (projectRepository.deleteProject(item.projectId)) {
                analyticsManager.trackEvent(AnalyticsEvent("Project deleted"))
                loadEventData.value = ProjectLoadEvent.Reset
            } else {
                Timber.w("Failed to delete project ${item.projectId}")
                loadEventData.value = ProjectLoadEvent.ProjectDeleteError(item)
            }
            refreshProjectList()
        }
    }

    /**
     * Imports the file at [uri] the user picked: the filter it resolves to (audio file or .spire
     * file) is returned and its import started; null when the app can't import such a file.
     */
    fun importFile(uri: Uri): ImportFilter? {
        val filter = importIdentifierResolver.resolveFromUri(uri)
        when (filter) {
            is ImportFilter.Audio -> audioImportManager.importAudioFile(uri, ImportActionSource.IMPORT_BUTTON)
            is ImportFilter.SpireFilter -> projectImporter.importProjectFile(uri, ImportActionSource.IMPORT_BUTTON)
            else -> Timber.w("Can't import $uri")
        }
        return filter
    }

    private val diagnosticsExportData = MutableLiveData<ExportResult>(ExportResult.Idle)

    /** The diagnostics export: Succeeded with the zip's content Uri once it is ready to share. */
    val diagnosticsExport: LiveData<ExportResult> = diagnosticsExportData

    private val diagnosticsFailureData = MutableLiveData<DiagnosticsExporter.ExportResult>()

    /** Why the last diagnostics export gave no file (Cancelled: the recorder's transfer failed). */
    val diagnosticsFailure: LiveData<DiagnosticsExporter.ExportResult> = diagnosticsFailureData

    /**
     * Zips the phone's logs and, while the recorder is connected, its diagnostics file into one
     * file in the share folder ([diagnosticsExport]).
     */
    fun exportDiagnostics() {
        diagnosticsExportData.value = ExportResult.Idle
        diagnosticsExporter.export { uri, failure ->
            if (uri != null) diagnosticsExportData.postValue(ExportResult.Succeeded(uri))
            if (failure != null) diagnosticsFailureData.postValue(failure)
        }
    }

    /** Starts the download of a shared project's link the app was opened with, or offers one on the clipboard. */
    fun processPendingLinks() = transferPlusDownloader.processPendingUris()

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
