/*
 * Runs a multi-step export of a project. startShare validates the request and prepares a temp
 * directory, then either begins at once or parks in PreSharing until completePreShare or
 * cancelPreShare is called. beginShare builds a ShareProcessStepper from the destination's remote
 * or local step list, chosen by connection state. Each step is pushed through nextStepProcessor to
 * one subscription that picks a handler and launches its work in a GlobalScope coroutine. Handlers
 * report back through the shared stepCallbacks listener: success advances the stepper, progress
 * updates the Sharing status, and failure or cancel ends the run. Each Succeeded, Failed or
 * Canceled result goes through emitShareResult, which publishes it and then resets all mutable
 * state to Idle.
 */
package com.brirevik.spire.export.internal

import android.content.Context
import com.brirevik.spire.R
import com.brirevik.spire.playback.SpireWireEngineAdapter
import com.brirevik.spire.playback.MultitrackPresenter
import com.brirevik.spire.playback.RemoteAudioEngineControl
import com.brirevik.spire.playback.EditorStatePresenter
import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.common.extensions.skipEmpty
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.ProgressCollector
import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.h.rx.toProperty
import com.brirevik.spire.project.manager.LocalBounceController
import com.brirevik.spire.project.manager.ProjectControl
import com.brirevik.spire.project.manager.ProjectLoadManager
import com.brirevik.spire.project.manager.ProjectBounceController
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.model.ProjectSummary as SimpleProjectModel
import com.brirevik.spire.project.model.toSimpleProjectModel
import com.brirevik.spire.project.repository.ProjectMetadataRepository
import com.brirevik.spire.project.repository.ProjectRepository
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.AudioFileLoader
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.remote.SpireRemoteTaskError
import com.brirevik.spire.remote.data.project.DeleteFileCommand
import com.brirevik.spire.remote.data.toSerializedCommand
import com.brirevik.spire.remote.data.ui.ShowDefaultViewForCurrentAudioEngineModeCommand
import com.brirevik.spire.imports.ShareDestination
import com.brirevik.spire.imports.ShareStepData
import com.brirevik.spire.share.convert.AudioConverter
import com.brirevik.spire.share.convert.VideoRenderer
import com.brirevik.spire.sharing.state.ShareError
import com.brirevik.spire.sharing.state.ShareState as ShareResult
import com.brirevik.spire.sharing.state.ShareStatus
import com.brirevik.spire.sharing.state.ShareTarget
import com.brirevik.spire.q.share.zip.AudioEngineStepHandler
import com.brirevik.spire.q.share.zip.BounceStepHandler
import com.brirevik.spire.q.share.zip.MakeProjectFromAudioFileHandler
import com.brirevik.spire.q.share.zip.MakeSpireFileHandler
import com.brirevik.spire.q.share.zip.StepHandler
import com.brirevik.spire.q.share.zip.StepListener
import com.brirevik.spire.q.share.zip.TransferHandler
import com.brirevik.spire.q.share.zip.AudioShareHandler
import com.brirevik.spire.q.share.zip.ProjectShareStep
import com.brirevik.spire.q.share.zip.ShareStepHandler
import com.brirevik.spire.q.share.zip.WriteProjectMetadataHandler
import com.squareup.moshi.Moshi
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File
import java.util.Optional

/**
 * Most constructor parameters are not kept as properties; they are only captured by the lazy
 * handler initialisers below and by the suffix lookup.
 */
class ShareProcessController(
    fileTransferClient: AudioFileLoader,
    audioConverter: AudioConverter,
    videoRenderer: VideoRenderer,
    projectMetadataRepository: ProjectMetadataRepository,
    moshi: Moshi,
    localProjectBouncer: LocalBounceController,
    remoteProjectBouncer: ProjectBounceController,
    context: Context,
    projectRepository: ProjectRepository,
    localAudioEngineControl: SpireWireEngineAdapter,
    remoteAudioEngineControl: RemoteAudioEngineControl,
    localAudioEngineState: MultitrackPresenter,
    remoteAudioEngineState: EditorStatePresenter,
    localProjectControl: ProjectControl,
    remoteProjectControl: ProjectControl,
    private val commandClient: RemoteRequests,
    private val fileSystemUtils: FileSystemUtils,
    private val projectModelProvider: CurrentProjectProvider,
    private val spireRemoteConnectionModel: ConnectionStatus,
    private val projectLoadManager: ProjectLoadManager
) : ImportStatusSource {

    /**
     * Resolved once at construction and used only when a MakeProjectFromAudioFile step has
     * fromCombinedTracks set.
     */
    private val sharedProjectSuffix: String =
        context.getString(R.string.share_project_with_combined_tracks_title_suffix)

    /**
     * Moves from Idle to PreSharing or Sharing in startShare and beginShare, and returns to Idle
     * only in resetShareState; progress updates replace the Sharing value with a new one.
     */
    private val stateProcessor = BehaviorValue<ShareStatus>(ShareStatus.Idle)
    override val state: ObservableValue<ShareStatus> = stateProcessor.toProperty()
    /**
     * Carries only end results. As a PublishProcessor it keeps no history, so a subscriber that
     * attaches after a result was emitted never sees that result.
     */
    private val shareResultProcessor = PublishProcessor.create<ShareResult>()
    override val stateEvents: Flowable<ShareResult> = shareResultProcessor
    /**
     * Holds the step that should run next; it is empty before the first step and after a reset,
     * and the subscription filters out the empty values.
     */
    private val nextStepProcessor = BehaviorValue<Optional<ShareStep>>(Optional.empty())
    /**
     * Non-null only between beginShare and resetShareState, which is why startShare treats a
     * non-null stepper as a share already in progress.
     */
    private var stepper: ShareProcessStepper? = null

    private var shareType: ShareDestination? = null
    /**
     * Set by the step subscription before each step's job is launched, so completion and cancel
     * calls reach whichever handler is running.
     */
    private var currentStepHandler: StepHandler? = null
    private var stepSubscription: Disposable? = null
    /**
     * Replaced on every step and cancelled when a step completes, when the share is cancelled, and
     * on reset.
     */
    private var stepJob: Job? = null

    /**
     * This single listener is given to every handler, so every outcome flows back into the same
     * four controller methods whichever step produced it.
     */
    private val stepCallbacks: StepListener = object : StepListener {
        override fun onFailure(error: ShareError) {
            this@ShareProcessController.failStep(error)
        }

        override fun onCanceled() {
            this@ShareProcessController.onStepCanceled()
        }

        override fun onSuccess(data: ShareStepData) {
            this@ShareProcessController.handleStepCompleted(data)
        }

        override fun onProgress(progress: Float) {
            this@ShareProcessController.updateStepProgress(progress)
        }
    }

    /**
     * Handlers are built on first use. resetShareState always reads projectBouncerHandler.paths,
     * so this handler is created on the first reset even if no bounce step ever ran.
     */
    private val projectBouncerHandler: BounceStepHandler by lazy {
        BounceStepHandler(
            stepCallbacks,
            localProjectBouncer,
            remoteProjectBouncer,
            spireRemoteConnectionModel
        )
    }

    private val transferHandler: TransferHandler by lazy {
        TransferHandler(stepCallbacks, fileSystemUtils, fileTransferClient)
    }

    private val converterHandler: ShareStepHandler by lazy {
        ShareStepHandler(stepCallbacks, fileSystemUtils, commandClient, audioConverter)
    }

    private val zipHandler: ProjectShareStep by lazy {
        ProjectShareStep(stepCallbacks, fileSystemUtils)
    }

    private val videoHandler: AudioShareHandler by lazy {
        AudioShareHandler(stepCallbacks, fileSystemUtils, videoRenderer)
    }

    private val writeMetadataHandler: WriteProjectMetadataHandler by lazy {
        WriteProjectMetadataHandler(
            stepCallbacks,
            moshi,
            fileSystemUtils,
            projectMetadataRepository,
            spireRemoteConnectionModel
        )
    }

    private val makeSpireFileHandler: MakeSpireFileHandler by lazy {
        MakeSpireFileHandler(stepCallbacks, fileSystemUtils)
    }

    private val makeProjectFromAudioFileHandler: MakeProjectFromAudioFileHandler by lazy {
        MakeProjectFromAudioFileHandler(stepCallbacks, projectRepository)
    }

    private val audioEngineStepHandler: AudioEngineStepHandler by lazy {
        AudioEngineStepHandler(
            stepCallbacks,
            localAudioEngineControl,
            remoteAudioEngineControl,
            localAudioEngineState,
            remoteAudioEngineState,
            localProjectControl,
            remoteProjectControl,
            spireRemoteConnectionModel,
            projectLoadManager
        )
    }

    /**
     * PreSharing also counts as not idle, so isImporting is true from startShare until the reset.
     */
    fun isIdle(): Boolean = state.value is ShareStatus.Idle
    override val isImporting: Boolean get() = !isIdle()

    /**
     * Cancels the PreShare step. Reports an error if current state is not [ShareStatus.PreSharing].
     */
    fun cancelPreShare() {
        // The PreSharing value carries the destination and project chosen in startShare; the
        // Canceled result reuses them, and emitShareResult then resets to Idle.
        val shareParams = stateProcessor.value as? ShareStatus.PreSharing
        if (shareParams == null) {
            zerror("PreShare cancel called but not during PreSharing state")
            return
        }
        emitShareResult(ShareResult.Canceled(shareParams.shareType, shareParams.simpleProjectModel))
    }

    fun cancelShare() {
        Timber.d("Cancelling share process")
        // This only stops the running work. Any Canceled result has to come back through the
        // handler's onCanceled callback, because this method emits nothing itself.
        stepJob?.cancel()
        currentStepHandler?.cancel()
    }

    fun completePreShare() {
        val shareParams = stateProcessor.value as? ShareStatus.PreSharing
        if (shareParams == null) {
            zerror("PreShare complete called but not during PreSharing state")
            return
        }
        // The temp directories were already prepared in startShare, so this goes straight to
        // beginShare with the stored destination and project.
        beginShare(shareParams.shareType, shareParams.simpleProjectModel)
    }

    /** Returns a value indicating whether we were able to start a share process.
     *
     * if shareType requires a project and _simpleProjectModel is non-null, the value of
     * _simpleProjectModel must match the currently loaded project. Otherwise, this call will
     * fail and false will be returned.
     */
    fun startShare(shareType: ShareDestination, _simpleProjectModel: SimpleProjectModel? = null): Boolean {
        // A running stepper blocks a second share. PreSharing has no stepper yet, so this guard
        // alone does not reject a call made while parked in PreSharing.
        if (stepper != null) {
            zerror("You can't start the sharing process while sharing!")
            return false
        }

        val currentLoadedProject = projectModelProvider.currentProject.value.getOrNull()
        // Whether a project must be loaded depends on the destination and on whether the remote
        // connection is active.
        val requiresProject = shareType.requiresProject(isRemoteMode())

        if (requiresProject && currentLoadedProject == null) {
            zerror("Share type $shareType requires a loaded project")
            return false
        }

        // For a project-requiring destination, a passed model must be the loaded project. For
        // example, passing id "b" while "a" is loaded returns false.
        if (requiresProject &&
            _simpleProjectModel != null &&
            currentLoadedProject?.id != _simpleProjectModel.id) {
            zerror("Cannot share project ${_simpleProjectModel.name} when ${currentLoadedProject?.name?.value} is loaded with share type $shareType")
            return false
        }

        // Destinations that need no loaded project still need a model from somewhere: either the
        // argument or the loaded project.
        if (_simpleProjectModel == null && currentLoadedProject == null) {
            zerror("Must pass a SimpleProjectModel or have a loaded project to start sharing")
            return false
        }

        // An explicit model wins over the loaded project. The else branch cannot be reached after
        // the check above, but it keeps the value non-null.
        val simpleProjectModel = when {
            _simpleProjectModel != null -> _simpleProjectModel
            currentLoadedProject != null -> currentLoadedProject.toSimpleProjectModel()
            else -> {
                zerror("Expected current loaded project but found none")
                return false
            }
        }

        // On failure prepareShareDirectories has already emitted Failed, and that also reset the
        // state.
        if (!prepareShareDirectories(shareType, simpleProjectModel)) {
            return false
        }

        // A destination with preShareOptions waits in PreSharing, and completePreShare later calls
        // beginShare. Both paths report true because the request was accepted.
        return if (shareType.preShareOptions == null) {
            beginShare(shareType, simpleProjectModel)
            true
        } else {
            stateProcessor.setValue(ShareStatus.PreSharing(shareType, simpleProjectModel))
            true
        }
    }

    fun resumeShare() {
        // Resuming re-enters the completion path with null data, so the stepper's own accumulated
        // data is carried forward and the next step starts.
        if (stateProcessor.value !is ShareStatus.Sharing) {
            zerror("Tried to resume when not sharing")
            return
        }
        handleStepCompleted(null)
    }

    fun resetShareState() {
        // The job is cancelled and the subscription disposed before the step value is emptied, so
        // clearing the state cannot start another step.
        stepJob?.cancel()
        stepJob = null
        stepSubscription?.dispose()
        stepper = null
        nextStepProcessor.setValue(Optional.empty())
        shareType = null
        // Remote bounce files are deleted before the handler's cleanUp and the temp-directory wipe
        // run.
        deleteSharedFiles()
        currentStepHandler?.cleanUp()
        // This runs on every reset, including after success; in FILE mode the output was already
        // moved out of the temp directory before this point.
        fileSystemUtils.clearTempDirectory()

        // Returns the remote side to its default view
        val command = ShowDefaultViewForCurrentAudioEngineModeCommand()
        commandClient.sendRequest(
            command.toSerializedCommand(),
            null
        )

        // Idle is set last, so observers see Idle only after all files and fields have been
        // cleared.
        stateProcessor.setValue(ShareStatus.Idle)
    }

    private fun beginShare(shareType: ShareDestination, simpleProjectModel: SimpleProjectModel) {
        // The step list is picked once, at start; a change in connection state during the share
        // does not switch it.
        stepper = ShareProcessStepper(
            if (isRemoteMode()) shareType.remoteSteps else shareType.localSteps
        )
        this@ShareProcessController.shareType = shareType
        // getCurrentStep is read right after construction. A destination with an empty step list
        // leaves stepper set and the state unchanged.
        val firstStep = stepper!!.getCurrentStep()
        if (firstStep != null) {
            subscribeToStepStreams()
            // Progress starts at 0. The subscription is made before the first step is set, so the
            // first step is delivered to it.
            stateProcessor.setValue(ShareStatus.Sharing(shareType, simpleProjectModel, 0f))
            nextStepProcessor.setValue(Optional.of(firstStep))
        } else zerror("We need to have a first step in order to start sharing")
    }

    private fun subscribeToStepStreams() {
        // There is one subscription per share. Each non-empty step selects its handler, reads
        // inputs from the stepper's accumulated data, and launches the handler call in a new
        // coroutine.
        stepSubscription = nextStepProcessor
            .flowable
            .skipEmpty<Optional<ShareStep>, ShareStep>()
            .subscribe { step ->
                val currentStepper = stepper
                // The stepper is copied to a local so the branches below use one stable reference
                // even if a reset runs meanwhile.
                if (currentStepper == null) {
                    zerror("We must have a stepper to handle step - $step")
                    return@subscribe
                }

                when (step) {
                    is ShareStep.Bounce -> {
                        currentStepHandler = projectBouncerHandler
                        // The bounce type and file type travel inside the Bounce step itself
                        // rather than in the accumulated data.
                        stepJob = GlobalScope.launch {
                            projectBouncerHandler.startBounce(step.bounceType, step.bounceFileType)
                        }
                    }
                    ShareStep.Transfer -> {
                        currentStepHandler = transferHandler
                        stepJob = GlobalScope.launch {
                            transferHandler.transfer(currentStepper.shareStepData)
                        }
                    }
                    ShareStep.Compress -> {
                        currentStepHandler = converterHandler
                        val localFilePaths = currentStepper.shareStepData.localFilePaths
                        // Exactly one input is required; for example two bounced files fail the
                        // share with InternalError instead of compressing only the first.
                        if (localFilePaths.size != 1) {
                            zerror("Compress step only allows one single local file input")
                            failStep(ShareError.InternalError)
                            return@subscribe
                        }
                        stepJob = GlobalScope.launch {
                            converterHandler.shareFile(localFilePaths[0])
                        }
                    }
                    ShareStep.Zip -> {
                        currentStepHandler = zipHandler
                        // The metadata file is zipped with the audio; for example [a.wav, b.wav]
                        // plus m.json gives three entries. The copy keeps the stepper's list
                        // unchanged.
                        val filePaths = currentStepper.shareStepData.localFilePaths.toMutableList()
                        val metadataPath = currentStepper.shareStepData.projectMetadataPath
                        if (metadataPath != null) {
                            filePaths.add(metadataPath)
                        }
                        // The project name comes from the current Sharing status rather than from
                        // the stepper data.
                        val sharingState = state.value as? ShareStatus.Sharing
                        if (sharingState == null) {
                            zerror("Sharing state must be SHARING to get project metadata")
                            return@subscribe
                        }
                        val projectName = sharingState.simpleProjectModel.name
                        stepJob = GlobalScope.launch {
                            zipHandler.zipProject(filePaths, projectName)
                        }
                    }
                    ShareStep.Video -> {
                        currentStepHandler = videoHandler
                        val localFilePaths = currentStepper.shareStepData.localFilePaths
                        if (localFilePaths.size != 1) {
                            zerror("Video step only allows one single local file input")
                            return@subscribe
                        }
                        stepJob = GlobalScope.launch {
                            videoHandler.shareAudio(localFilePaths[0])
                        }
                    }
                    ShareStep.WriteMetadata -> {
                        currentStepHandler = writeMetadataHandler
                        val sharingState = state.value as? ShareStatus.Sharing
                        if (sharingState == null) {
                            zerror("Sharing state must be SHARING to get project metadata")
                            return@subscribe
                        }
                        val projectId = sharingState.simpleProjectModel.id
                        stepJob = GlobalScope.launch {
                            writeMetadataHandler.fetchAndWriteProjectMetadataToDisk(projectId)
                        }
                    }
                    ShareStep.MakeSpireFile -> {
                        currentStepHandler = makeSpireFileHandler
                        val localFilePaths = currentStepper.shareStepData.localFilePaths
                        if (localFilePaths.size != 1) {
                            zerror("Spire Project step only allows one single file input")
                            return@subscribe
                        }
                        stepJob = GlobalScope.launch {
                            makeSpireFileHandler.createSpireFile(localFilePaths[0])
                        }
                    }
                    is ShareStep.MakeProjectFromAudioFile -> {
                        currentStepHandler = makeProjectFromAudioFileHandler
                        // Only the first remote path is used; an empty list fails the share.
                        val remoteAudioPath = currentStepper.shareStepData.remoteFilePaths.firstOrNull()
                        if (remoteAudioPath == null) {
                            zerror("Unable to get the remote audio file path")
                            failStep(ShareError.InternalError)
                            return@subscribe
                        }
                        // The id is read from the loaded project at this moment, not from the
                        // model stored in the Sharing status.
                        val projectId = projectModelProvider.currentProject.value.getOrNull()?.id
                        if (projectId == null) {
                            zerror("Unable to get the project id")
                            failStep(ShareError.InternalError)
                            return@subscribe
                        }
                        // Projects with combined tracks get a title suffix
                        val titleSuffix = if (step.fromCombinedTracks) sharedProjectSuffix else null
                        stepJob = GlobalScope.launch {
                            makeProjectFromAudioFileHandler.makeProjectFromAudioFile(titleSuffix ?: "", remoteAudioPath, projectId)
                        }
                    }
                }
            }
    }

    /**
     * Deletes the remote files left behind by the bounce step
     */
    private fun deleteSharedFiles() {
        // paths is cleared afterwards, so a second call during the same reset sends no duplicate
        // delete commands.
        projectBouncerHandler.paths?.forEach {
            deleteFile(it)
        }
        projectBouncerHandler.paths = null
    }

    private fun deleteFile(filePath: String) {
        val command = DeleteFileCommand(filePath)
        commandClient.sendRequest(
            command.toSerializedCommand(),
            DeleteBounceCallback)
    }

    /**
     * A single stateless callback is shared by all delete requests; a failed delete is only logged
     * and never changes the share state.
     */
    private object DeleteBounceCallback : (Boolean, SpireRemoteTaskError?) -> Unit {
        override fun invoke(isSuccessful: Boolean, error: SpireRemoteTaskError?) {
            if (error != null) {
                Timber.w("Unable to delete project bounce")
            }
        }

    }

    private fun onStepCompleted(shareStepData: ShareStepData, shareDest: ShareDestination) {
        // Only FILE and PROJECT_WITH_COMBINED_TRACKS produce a result here. Any other mode falls
        // through without emitting anything.
        when (shareDest.exportMode) {
            ShareDestination.ExportMode.FILE -> {
                val localPaths = shareStepData.localFilePaths
                Timber.d("No more share steps, completed - localFilePaths = $localPaths")

                // The last step must leave exactly one local file; otherwise the share fails with
                // the list of paths that were found.
                if (localPaths.size != 1) {
                    zerror("If we've completed the sharing process we should only have one local path")
                    failStep(ShareError.ShareDirectoryError(localPaths))
                    return
                } else {
                    moveToShareDirectory(shareDest, localPaths[0])
                }
            }
            ShareDestination.ExportMode.PROJECT_WITH_COMBINED_TRACKS -> {
                // A project id must be present at the end; without one the share fails as
                // ProjectFileFailed.
                val projectId = shareStepData.projectId
                if (projectId == null) {
                    zerror("Project ID not found at the end of the sharing process")
                    failStep(ShareError.ProjectFileFailed)
                    return
                } else
                onCombinedTracksCompleted(shareDest, projectId)
            }
            else -> Unit
        }

        // This is reached only when neither branch returned early. After an early failure the
        // reset deletes the bounced remote files.
        deleteSharedFiles()
    }

    /**
     * Connection state is read live on each call rather than cached.
     */
    private fun isRemoteMode() = spireRemoteConnectionModel.isConnected()

    private fun moveToShareDirectory(shareDest: ShareDestination, path: String) {
        val localFile = File(path)
        val shareDirectory = fileSystemUtils.getShareDirectory()
        // The output keeps its file name; for example a temp file "song.m4a" becomes "song.m4a"
        // inside the share directory.
        val shareFile = File(shareDirectory, localFile.name)
        // An existing directory counts as success; otherwise mkdir must succeed, and a non-null
        // checkCondition result is taken as success.
        val createDirSuccess =
            shareDirectory.exists() || checkCondition(shareDirectory.mkdir(), "Failed to create share directory") != null
        if (!createDirSuccess) {
            failStep(ShareError.CopyToShareDirFailed)
            return
        }
        // File.renameTo moves the file rather than copying it, so the temp file is gone after
        // success and the later temp wipe cannot remove the shared output.
        if (checkCondition(localFile.renameTo(shareFile), "Could not rename $localFile to $shareFile") != null) {
            Timber.d("Moved $localFile to $shareFile")
            val sharingState = state.value as? ShareStatus.Sharing
            if (sharingState == null) {
                zerror("Sharing state must be SHARING to get project metadata")
                failStep(ShareError.InternalError)
                return
            }
            emitShareResult(
                ShareResult.Succeeded(
                    ShareTarget.Path(shareFile.absolutePath),
                    shareDest,
                    sharingState.simpleProjectModel
                )
            )
        } else {
            failStep(ShareError.CopyToShareDirFailed)
        }

    }

    private fun onCombinedTracksCompleted(shareDest: ShareDestination, projectId: String) {
        // This outcome is only accepted while connected; in local mode it ends as InternalError.
        if (!isRemoteMode()) {
            zerror("Sharing projects with combined tracks is not supported in local mode.")
            failStep(ShareError.InternalError)
            return
        }

        // The Sharing status is read inside the coroutine, after the launch, so a reset that runs
        // first turns this into a failure path.
        GlobalScope.launch {
            val sharingState = state.value as? ShareStatus.Sharing
            if (sharingState == null) {
                zerror("Sharing state must be SHARING to get project metadata")
                failStep(ShareError.InternalError)
                return@launch
            }

            emitShareResult(ShareResult.Succeeded(
                ShareTarget.ProjectWithCombinedTracks(projectId),
                shareDest,
                sharingState.simpleProjectModel
            ))
        }
    }

    private fun onStepCanceled() {
        // A cancel outside Sharing has no destination or project to report, so it only resets
        // without emitting anything.
        val currentState = stateProcessor.value as? ShareStatus.Sharing
        if (currentState == null) {
            zerror("Received step canceled while not in Sharing state")
            resetShareState()
            return
        }
        emitShareResult(ShareResult.Canceled(currentState.shareType, currentState.simpleProjectModel))
    }

    private fun handleStepCompleted(stepData: ShareStepData?) {
        // These guards return without resetting, so a stray completion leaves the state as it is.
        if (stepper == null) {
            zerror("We should have a share process stepper if a share step was completed")
            return
        }

        if (shareType == null) {
            zerror("We should have a share type if a share step was completed")
            return
        }

        if (currentStepHandler == null) {
            zerror("Should have a current step handler on step completed")
            return
        }

        val localStepper = stepper!!
        // A null argument, as resumeShare passes, reuses the data the stepper already holds.
        val dataForThisStep = stepData ?: localStepper.shareStepData
        val strategy = currentStepHandler!!

        Timber.d("${strategy::class.simpleName} step completed - metadata path = ${dataForThisStep.projectMetadataPath}, local paths = ${dataForThisStep.localFilePaths}, remote paths = ${dataForThisStep.remoteFilePaths}")

        // The finished handler is cleaned up and its job cancelled before the next step is
        // published.
        strategy.cleanUp()

        // The job is cleared first so a later cancel cannot reach it.
        stepJob?.cancel()
        stepJob = null

        // advance takes this step's output; a false result means no steps remain, and the final
        // accumulated data goes to onStepCompleted.
        if (!localStepper.advance(dataForThisStep)) {
            onStepCompleted(localStepper.shareStepData, shareType!!)
        } else {
            val nextStep = localStepper.getCurrentStep()
            if (nextStep != null) {
                nextStepProcessor.setValue(Optional.of(nextStep))
            } else zerror("Should have a current step if we're not yet done sharing")
        }

    }

    private fun failStep(error: ShareError) {
        // Outside Sharing there is nothing to attach to a Failed result, so the state is only
        // reset.
        val currentState = stateProcessor.value as? ShareStatus.Sharing
        if (currentState == null) {
            zerror("Received step failed while not in Sharing state")
            resetShareState()
            return
        }
        emitShareResult(ShareResult.Failed(error, currentState.shareType, currentState.simpleProjectModel))
    }

    private fun updateStepProgress(stepProgress: Float) {
        (stateProcessor.value as? ShareStatus.Sharing)?.let { currentState ->
            stepper?.let {
                // The progress of the current step is combined with the stepper's index and total
                // step count into one overall value. Each update replaces the Sharing status and
                // keeps its destination and project.
                val progressWithStepAdded = ProgressCollector.collect(
                    stepProgress,
                    stepper!!.stepIndex,
                    stepper!!.getStepCount()
                )
                stateProcessor.setValue(
                    ShareStatus.Sharing(
                        currentState.shareType,
                        currentState.simpleProjectModel,
                        progressWithStepAdded
                    )
                )
            } ?: zerror("We should have a stepper if a step's progress has updated")
        }
    }

    /** Clears the temp directory and creates the share output folder inside it.
     *
     * @return `true` if folder preparation succeeded. `false` otherwise.
     */
    private fun prepareShareDirectories(shareDest: ShareDestination, simpleProjectModel: SimpleProjectModel): Boolean {
        // The "share" folder sits inside the temp directory, so the clear below must happen before
        // mkdirs creates it.
        val projectOutputDir = File(fileSystemUtils.getTempDirectory(), "share")
        // Each failure here emits Failed, and that also resets, so startShare only has to return
        // false.
        if (!fileSystemUtils.clearTempDirectory()) {
            Timber.e("Failed to clear temp directory")
            emitShareResult(ShareResult.Failed(ShareError.ClearTempDirFailed, shareDest, simpleProjectModel))
            return false
        }
        // mkdirs returns false if the folder already exists, but the clear just before is expected
        // to have removed it.
        if (!projectOutputDir.mkdirs()) {
            Timber.e("Failed to create project output directory")
            emitShareResult(ShareResult.Failed(ShareError.MakeTempDirFailed, shareDest, simpleProjectModel))
            return false
        }
        return true
    }

    /** Sends the share result and resets internal state */
    private fun emitShareResult(shareResult: ShareResult) {
        // The result is pushed before the reset runs, so a synchronous subscriber still sees the
        // Sharing status while it handles the result.
        shareResultProcessor.onNext(shareResult)
        resetShareState()
    }
}
