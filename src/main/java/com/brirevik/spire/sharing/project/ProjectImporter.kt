/*
 * Imports a shared project file end to end: the file is copied to temp, unzipped beside the copy,
 * its single JSON metadata file is read, validated and given a new id and a unique name, and the
 * directory is handed to the project repository. Overall progress goes to `state` in three bands:
 * copy from 0 to 0.01, unzip from 0.01 to 0.02, and transfer from 0.02 to 1. Each finished import
 * emits one `ImportResult` on `importResults` through `complete`. `complete` also clears the
 * shared `importResultData`, deletes the temp files and returns the state to Idle. A cancel only
 * emits its own result if no result was emitted first.
 */
package com.brirevik.spire.sharing.project

import android.net.Uri
import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.common.extensions.exhaustive
import com.brirevik.spire.common.utils.CommonUtils
import com.brirevik.spire.common.utils.DiskResult
import com.brirevik.spire.common.utils.FileSizeFormatter
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.UuidGenerator
import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.context.di.ProjectDownloadUriData
import com.brirevik.spire.h.coroutine.ContextProvider
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.imports.FileTypeResult
import com.brirevik.spire.imports.ImportActionSource
import com.brirevik.spire.imports.ImportFailure
import com.brirevik.spire.imports.ImportResult
import com.brirevik.spire.imports.ImportResultData
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.data.metadata.validation.ProjectMetadataValidator
import com.brirevik.spire.project.data.metadata.validation.ProjectMetadataValidator.ProjectValidationError
import com.brirevik.spire.project.data.metadata.validation.ProjectMetadataValidator.ProjectValidationResult
import com.brirevik.spire.project.repository.ProjectMetadataRepository
import com.brirevik.spire.project.repository.ProjectRepository
import com.brirevik.spire.q.importing.ImportFilter
import com.brirevik.spire.q.importing.ProjectUnzipper
import com.squareup.moshi.Moshi
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import java.io.File
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import okio.buffer
import okio.source
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton, so one instance's mutable fields describe the current import; a second
 * `importProjectFile` call overwrites `job`, the result data and the temp file references of the
 * first.
 */
@Singleton
class ProjectImporter @Inject constructor(
    private val fileSystemUtils: FileSystemUtils,
    private val moshi: Moshi,
    private val projectRepository: ProjectRepository,
    private val coroutineContextProvider: ContextProvider,
    private val projectMetadataRepository: ProjectMetadataRepository
) {
    // State
    private val stateHolder = BehaviorValue<ImportState>(ImportState.Idle)
    /**
     * Read-only view of `stateHolder`, which starts as Idle and holds the latest state.
     */
    val state: ReadableValue<ImportState> = stateHolder

    // Import Result
    private val importResult = PublishProcessor.create<ImportResult>()
    /**
     * Backed by a `PublishProcessor`, so a subscriber only receives results emitted after it
     * subscribes.
     */
    val importResults: Flowable<ImportResult> = importResult

    // Progress reporting for copying and unzipping
    private val startProgressHandler: (Float) -> Unit = { progress ->
        if (stateHolder.value is ImportState.Importing) {
            // The update only happens while Importing, so a late callback after `complete` cannot
            // move the state out of Idle; for a progress of 0.5 the state becomes
            // Importing(0.005).
            stateHolder.value = ImportState.Importing(progress.toStartProgress())
        }
    }

    private val endProgressHandler: (Float) -> Unit = { progress ->
        if (stateHolder.value is ImportState.Importing) {
            // Maps into the unzip band, so a progress of 0.5 becomes Importing(0.015).
            stateHolder.value = ImportState.Importing(progress.toEndProgress())
        }
    }

    /**
     * Non-null only while an import is running: set at the start of an import and cleared by
     * `complete`, which is how the cancel handler knows whether a result is still owed.
     */
    private var importResultData: ImportResultData? = null
    /**
     * Kept only so `cancelImport` can cancel the running import.
     */
    private var job: Job? = null
    /**
     * Read by `deleteTempFiles`; neither temp reference is reset after deletion.
     */
    private var projectFileCopy: File? = null
    private var projectBundleDir: File? = null

    fun importProjectFile(
        projectFileUri: Uri,
        importActionSource: ImportActionSource,
        downloadUriData: ProjectDownloadUriData? = null
    ) {
        // Runs in `GlobalScope` on the IO context, so the work is not bound to any caller's
        // lifecycle and stops only when it finishes or `cancelImport` cancels it.
        this.job = GlobalScope.launch(coroutineContextProvider.ioContext) {
            // Set before any step that can fail, because `fail` and `succeed` read it through
            // `currentResultData`.
            importResultData = ImportResultData(
                importActionSource = importActionSource,
                fileType = FileTypeResult.Supported(ImportFilter.SpireFilter),
                downloadUri = downloadUriData?.downloadUri,
                externalLinkMetadata = downloadUriData?.analyticsMetadata
            )

            // Must come before the copy, because the progress handlers ignore values unless the
            // state is already Importing.
            stateHolder.value = ImportState.Importing(0f)
            // A null copy ends the import with CopyFailure; nothing has been written to the temp
            // fields yet.
            val projectFileCopy = fileSystemUtils.copyToTemp(projectFileUri, progressHandler = startProgressHandler)
                    ?: run {
                        Timber.e("Failed to copy project file to temp directory")
                        fail(ImportFailure.CopyFailure)
                        return@launch
                    }

            // Qualified because the local `projectFileCopy` shadows the field.
            this@ProjectImporter.projectFileCopy = projectFileCopy

            // Size is taken from the temp copy and stored in megabytes on the result data.
            setFileSize(projectFileCopy.length())

            val unzipDirectoryName = projectFileCopy.nameWithoutExtension
            val parentDir = projectFileCopy.parentFile
            // The bundle directory is a sibling of the copy named after it without its extension:
            // a copy "a.b" unzips into directory "a" beside it.
            val unzipDir = File(parentDir, unzipDirectoryName)
            // Recorded before unzipping so a partly written directory is still removed by
            // `deleteTempFiles`.
            projectBundleDir = unzipDir
            val unzipResult =
                ProjectUnzipper.unzipSpireProjectFile(projectFileCopy, unzipDir, onProgress = endProgressHandler)

            // A null unzip result maps to UnzipFailure, because `toDiskFailure` on null falls into
            // its else branch.
            val (outputDir, unzipError) = CommonUtils.checkNotNull(
                unzipResult,
                "Failed to unzip project file at $projectFileCopy"
            ) ?: run {
                fail(null.toDiskFailure())
                return@launch
            }

            // Any unzip error ends the import, even when an output directory was also returned.
            unzipError?.let {
                handleUnzipError(it)
                return@launch
            }

            // Null names are dropped. The sequence is lazy and is only walked later, when a unique
            // name is chosen.
            val existingProjectMetadataNames = projectMetadataRepository.getProjectList()?.run {
                asSequence().mapNotNull { it.name }
            }

            // A null list means the repository could not be read, which fails as
            // UnknownImportFailure rather than being treated as having no projects.
            if (existingProjectMetadataNames == null) {
                Timber.e("Failed to get existing project metadata list")
                fail(ImportFailure.UnknownImportFailure)
                return@launch
            }

            importUnzippedProjectDirectory(outputDir, existingProjectMetadataNames)
        }
    }

    /**
     * Public and suspending, so an already unzipped directory can be imported directly. It relies
     * on `importResultData` being set; otherwise `currentResultData` reports the problem and falls
     * back to a default. `coroutineScope` makes the progress actor a child, so this call only
     * returns once the actor has drained.
     */
    suspend fun importUnzippedProjectDirectory(projectDir: File, existingProjectMetadataNames: Sequence<String>) {
        coroutineScope {
            when (val prepareResult = prepareProjectContents(projectDir, existingProjectMetadataNames)) {
                is PrepareResult.ProjectMetadataValidationFailed -> {
                    Timber.w("Project metadata validation failed: ${prepareResult.error}")
                    fail(prepareResult.error.toValidationFailure())
                }
                is PrepareResult.Unprepared -> {
                    Timber.w("Failed to prepare project contents for import")
                    fail(ImportFailure.MetadataFailure)
                }
                is PrepareResult.Succeeded -> {
                    val metadata = prepareResult.projectMetadata
                    // The actor updates the transfer band of `state` while `putProject` reports
                    // progress.
                    val progressChannel = createTransferProgressChannel(this@coroutineScope)
                    val transferResult = projectRepository.putProject(projectDir, metadata, progressChannel)
                    // Closing ends the actor's loop; without it, the enclosing `coroutineScope`
                    // would wait forever for the actor.
                    progressChannel.close()

                    if (!transferResult.success) {
                        Timber.w("Failed to transfer contents of project ${metadata.id}")
                        // Only an audio transfer error whose version equals 7 maps to
                        // SpireInsufficientSpaceFailure; any other failure, including one with no
                        // audio error, maps to TransferFailure.
                        fail(if (transferResult.audioTransferError?.version == 7) {
                            ImportFailure.SpireInsufficientSpaceFailure
                        } else {
                            ImportFailure.TransferFailure
                        })
                        return@coroutineScope
                    }

                    // The result carries the newly assigned id, not the id from the shared file.
                    succeed(metadata.id)
                }
            }
        }
    }

    /**
     * Cancellation is cooperative, so the canceled result is emitted and temp files are deleted
     * once the job has stopped, unless the job already emitted a result of its own.
     */
    fun cancelImport() {
        val job = job
        if (job?.isActive == true) {
            job.cancel()
            job.invokeOnCompletion {
                if (importResultData != null) {
                    // `complete` clears `importResultData`, so a job that already emitted a result
                    // does not also emit Canceled.
                    finishCanceled()
                }
            }
        }
    }

    /**
     * Returns null when the directory cannot be listed or holds no JSON file. With more than one
     * JSON file the condition is only reported, and the first listed file is still used.
     */
    private fun findProjectMetadataFile(directory: File): File? {
        val projectMetadataFile = directory.listFiles()
                ?.filter { it.extension == "json" }
                .run { CommonUtils.checkNotNull(this, "No files found in unzipped project directory") }?.run {
                    CommonUtils.checkCondition(this.size <= 1, "Found more than 1 json file in project directory")
                    this.getOrNull(0).also {
                        CommonUtils.checkNotNull(it, "No json file found in project directory")
                    }
                }

        return projectMetadataFile
    }

    private fun readProjectMetadata(projectMetadataFile: File): ProjectMetadata? {
        // `use` closes both the buffered source and the file source; unreadable JSON yields null
        // from `fromJsonSafely` instead of throwing.
        val adapter = moshi.adapter(ProjectMetadata::class.java)
        val projectMetadata: ProjectMetadata? = projectMetadataFile.source().use {
            it.buffer().use { bufferedSource -> adapter.fromJsonSafely(bufferedSource) }
        }
        return projectMetadata
    }

    /**
     * Pending is treated as a cancellation and ends with a Canceled result after being reported;
     * every other error becomes a failure through `toDiskFailure`.
     */
    private fun handleUnzipError(unzipError: DiskResult) {
        when (unzipError) {
            DiskResult.Pending -> {
                // Canceled should typically only occur as result of parent coroutine canceling
                zerror("Received UnzipError.Canceled but expected parent coroutine job to be canceled")
                finishCanceled()
            }
            else -> {
                fail(unzipError.toDiskFailure())
            }
        }
    }

    /**
     * Flags the imported metadata as changed now, so it is handled like a locally edited project.
     */
    private fun markAsUpdated(projectMetadata: ProjectMetadata) {
        projectMetadata.isDirty = true
        projectMetadata.modified = Date()
    }

    private fun finishCanceled() {
        val canceledResult = ImportResult.Canceled(currentResultData())
        complete(canceledResult)
    }

    /**
     * Order matters: the result is emitted first, then the data is cleared so a pending cancel
     * handler emits nothing more, and only then are the temp files removed and the state set to
     * Idle.
     */
    private fun complete(resultToEmit: ImportResult) {
        importResult.onNext(resultToEmit)
        importResultData = null
        deleteTempFiles()
        stateHolder.value = ImportState.Idle
    }

    private fun fail(importFailure: ImportFailure) {
        complete(ImportResult.Failed(currentResultData(), importFailure))
    }

    private fun succeed(projectId: String) {
        val successResult = ImportResult.Succeeded(projectId, currentResultData())
        complete(successResult)
    }

    /**
     * Mutates the metadata in place. The id is replaced first, then the result data records both
     * ids, then the name is made unique, and finally the JSON file is renamed to the new id. A
     * rename failure returns Unprepared even though the metadata has already changed.
     */
    private fun prepareProjectContents(projectDir: File, existingProjectMetadataNames: Sequence<String>): PrepareResult {
        val projectMetadataFile = CommonUtils.checkNotNull(
            findProjectMetadataFile(projectDir),
            "Failed to get project metadata file from unzipped project directory"
        ) ?: return PrepareResult.Unprepared

        val projectMetadata = CommonUtils.checkNotNull(
            readProjectMetadata(projectMetadataFile),
            "Failed to get project metadata from project metadata file"
        ) ?: return PrepareResult.Unprepared

        // `exhaustive()` makes this `when` an expression, so a new validation result type fails to
        // compile until it is handled.
        when (val validationResult = ProjectMetadataValidator.validate(projectMetadata)) {
            ProjectValidationResult.Valid -> Timber.d("Project metadata validation succeeded")
            is ProjectValidationResult.Failed -> return PrepareResult.ProjectMetadataValidationFailed(validationResult.error)
        }.exhaustive()

        // Record original and assign new project ids
        val existingId = projectMetadata.id
        // The new id is upper-case, matching the file name that `renameProjectFile` builds from
        // it.
        val newProjectId = UuidGenerator.newUuid().uppercase()
        projectMetadata.id = newProjectId
        setMetadataFields(projectMetadata, existingId, newProjectId)
        assignUniqueName(projectMetadata, existingProjectMetadataNames)
        val success = renameProjectFile(projectMetadataFile, name = newProjectId)
        if (!success) {
            zerror("Failed to rename project metadata file")
            return PrepareResult.Unprepared
        }

        markAsUpdated(projectMetadata)
        return PrepareResult.Succeeded(projectMetadata)
    }

    private fun assignUniqueName(projectMetadata: ProjectMetadata, existingProjectNames: Sequence<String>) {
        // Compares against the names already in the repository, so an import never reuses an
        // existing project name.
        projectMetadata.name = ProjectUnzipper.uniqueProjectName(projectMetadata.name, existingProjectNames)
    }

    /**
     * Produces "<ID>.json" in the same directory. A false return from `renameTo` and any thrown
     * exception both become false, and the exception is reported first.
     */
    private fun renameProjectFile(projectFile: File, name: String): Boolean {
        val uppercaseName = name.uppercase()
        val newFile = File(projectFile.parentFile, "$uppercaseName.json")
        val success = try {
            projectFile.renameTo(newFile)
        } catch (e: Exception) {
            zerror(e.localizedMessage ?: "Exception without message: " + e.javaClass)
            null
        }
        return success ?: false
    }

    /**
     * Does nothing if no import has set `importResultData`.
     */
    private fun setFileSize(size: Long) {
        importResultData?.fileSizeMB = FileSizeFormatter.toMegabytesPrecise(size)
    }

    /**
     * Copies the duration and track count, along with the original and new ids, into the result
     * data reported with the outcome.
     */
    private fun setMetadataFields(metadata: ProjectMetadata, originalProjectId: String, newProjectId: String) {
        importResultData?.apply {
            this.duration = metadata.duration
            this.numberOfTracks = metadata.numTracks
            this.projectId = newProjectId
            this.originProjectId = originalProjectId
        }
    }

    /**
     * Each received value is mapped into the transfer band. The first value that arrives while the
     * state is not Importing is reported, and the actor then stops updating the state.
     */
    private fun createTransferProgressChannel(coroutineScope: CoroutineScope): SendChannel<Float> {
        return coroutineScope.actor {
            for (progress in channel) {
                // Should only start receiving progress after copy so confirm
                if (stateHolder.value !is ImportState.Importing) {
                    zerror("Received progress value when not importing")
                    return@actor
                }
                stateHolder.value = ImportState.Importing(progress.toTransferProgress())
            }
        }
    }

    /**
     * Only existing files are deleted; a failed delete is reported through `checkCondition` and
     * does not stop the remaining cleanup.
     */
    private fun deleteTempFiles() {
        projectFileCopy?.also { projectFileCopy ->
            if (projectFileCopy.exists()) {
                checkCondition(projectFileCopy.delete(), "Failed to delete project file copy in temp")
            }
        }

        projectBundleDir?.also { projectBundleDir ->
            if (projectBundleDir.exists()) {
                checkCondition(projectBundleDir.deleteRecursively(), "Failed to delete project bundle directory in temp")
            }
        }
    }

    /**
     * UnsupportedChannelCount is the only validation error treated as a version problem; all
     * others become MetadataFailure.
     */
    private fun ProjectValidationError.toValidationFailure(): ImportFailure {
        return when (this) {
            ProjectValidationError.UnsupportedChannelCount -> ImportFailure.InvalidProjectVersionFailure
            else -> ImportFailure.MetadataFailure
        }
    }

    /**
     * Only NotEnoughDiskSpace maps to InsufficientSpaceFailure; null and every other result map to
     * UnzipFailure.
     */
    private fun DiskResult?.toDiskFailure(): ImportFailure {
        return when (this) {
            is DiskResult.NotEnoughDiskSpace -> ImportFailure.InsufficientSpaceFailure
            else -> ImportFailure.UnzipFailure
        }
    }

    /**
     * Copy band: values 0 to 1 map to 0 to 0.01.
     */
    private fun Float.toStartProgress() = this * 0.01f

    /**
     * Unzip band: values 0 to 1 map to 0.01 to 0.02.
     */
    private fun Float.toEndProgress() = (this * 0.01f) + 0.01f

    /**
     * Transfer progress starts at 0.02 after copy and unzip, e.g. 0.5 becomes 0.51.
     */
    private fun Float.toTransferProgress() = (this * 0.98f) + 0.02f

    /**
     * A missing value is reported, and an empty `ImportResultData()` is used so a result is still
     * emitted.
     */
    private fun currentResultData(): ImportResultData {
        checkCondition(importResultData != null, "Import result data was null on completion")
        return importResultData ?: ImportResultData()
    }

    /**
     * Outcome of `prepareProjectContents`; only Succeeded carries metadata ready for `putProject`.
     */
    private sealed class PrepareResult {
        object Unprepared : PrepareResult()
        data class ProjectMetadataValidationFailed(val error: ProjectValidationError) : PrepareResult()
        data class Succeeded(val projectMetadata: ProjectMetadata) : PrepareResult()
    }

    /**
     * Idle before the first import and after each `complete`; Importing carries overall progress
     * from 0 to 1 across all three bands.
     */
    sealed class ImportState {
        object Idle : ImportState()
        data class Importing(val progress: Float) : ImportState()
    }
}
