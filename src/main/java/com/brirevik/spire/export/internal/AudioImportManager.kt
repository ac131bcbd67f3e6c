package com.brirevik.spire.export.internal

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.common.data.PropertyInterface
import com.brirevik.spire.common.utils.FileSizeFormatter
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.UuidGenerator
import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.repository.ProjectRepository
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.devicesettings.DebugSettings
import com.brirevik.spire.imports.FileTypeResult
import com.brirevik.spire.imports.ImportActionSource
import com.brirevik.spire.imports.ImportFailure
import com.brirevik.spire.imports.ImportResult
import com.brirevik.spire.imports.ImportResultData
import com.brirevik.spire.q.importing.ImportFilter
import com.brirevik.spire.share.convert.AudioConverter
import com.brirevik.spire.share.convert.ConversionCallback
import com.brirevik.spire.share.convert.ConversionResult
import com.brirevik.spire.ffmpeg.FfmpegCommandExecutor.MediaInformation
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Intermediate class for handling requests to import freestanding audio files. This will:
 *
 * - Copy the contents of the [Uri] to a temporary file
 * - Convert the file to flac format
 * - Create a [Project] from the converted file
 *
 * You should access the current import progress using the [progress] LiveData while importing, and
 * register a listener to [events] to know when the import is finished.
 */
@Singleton
class AudioImportManager @Inject constructor(
    private val context: Context,
    private val spireRemoteConnectionModel: ConnectionStatus,
    private val projectRepository: ProjectRepository,
    private val fileSystemUtils: FileSystemUtils,
    private val audioConverter: AudioConverter,
    private val debugSettingsRepository: DebugSettings
) {
    private val progressData = MutableLiveData<Float>()

    /** The current progressData of the import operation */
    val progress = progressData as LiveData<Float>

    private val stateHolder = BehaviorValue(State.IDLE)

    /** The current [State] of the import process */
    val state: PropertyInterface<State> = stateHolder

    private val eventProcessor = PublishProcessor.create<ImportResult>()

    /** Fires events when import operations finish */
    val events: Flowable<ImportResult> = eventProcessor

    // Object that holds all the import result data. This data object is passed throughout the entire
    // conversion process. This data will ultimately be passed in the result to the caller chain,
    // indicating the characteristics of this conversion operation.
    private var importResult: ImportResultData? = null

    private var job: Job? = null
    private var convertedFile: File? = null

    /**
     * Cancels the current import operation. If no operation is in progress, does nothing.
     */
    fun cancel() {
        // While idle, there is no import data, so no canceled event is emitted.
        if (state.value == State.IDLE) {
            return
        }

        // The job tracks the copy step and later project creation. During conversion, stopping the
        // converter is what halts the work. The canceled result is emitted right away, without
        // waiting for either to stop.
        job?.cancel()
        audioConverter.cancel()
        finishCanceled()
    }

    /**
     * Starts importing the file at the specified [uri].
     *
     * @param uri The URI of the file to import
     * @param importActionSource The source of the import.
     */
    fun importAudioFile(uri: Uri, importActionSource: ImportActionSource) {
        Timber.d("Importing audio file at URI $uri")
        progressData.setValue(0f)
        setState(State.CONVERTING)

        // When no path is available, the error is reported and the import continues under a
        // placeholder name.
        val fileName = fileSystemUtils.getFilePath(uri)?.let { File(it).nameWithoutExtension } ?: run {
            zerror("Couldn't retrieve the filename for the imported audio")
            "Unavailable"
        }

        // When the import is started, populate the ImportResultData with the import source, the file
        // name, and number of tracks. Information about the file type, the file size, the duration, etc
        // will be added as the conversion proceeds.
        importResult = ImportResultData(
            importActionSource = importActionSource,
            audioFilename = fileName,
            numberOfTracks = 1
        )

        val fileId = UuidGenerator.newUuid().uppercase()
        val converted = File(fileSystemUtils.getTempDirectory(), "$fileId.flac")
        convertedFile = converted

        val callback = object : ConversionCallback {
            override fun onResult(failure: ConversionResult) {
                Timber.w("Conversion failed with $failure")
                fail(ImportFailure.ConversionFailure)
            }

            override fun onProgress(progress: Float) {
                // When the progress of the conversion proceeds, only report the percentage used by the
                // conversion process to 0.3 (30%). The other 70% of possible progress is allocated to the
                // archiving step.
                progressData.postValue(progress * 0.3f)
            }

            override fun onSuccess(mediaInformation: MediaInformation) {
                applyMediaInfo(mediaInformation)
                createProject(converted)
            }

            // Only logs, because cancel() already emitted the canceled result.
            override fun onCanceled() {
                Timber.d("Audio conversion canceled")
            }
        }

        // Start the import process by copying the URI to a temporary file which we can then pass
        // to the audio converter.
        job = GlobalScope.launch(Dispatchers.IO) {
            val file = tempFile()
            val copied = copyUri(uri, file)
            if (!isActive) return@launch
            if (copied) {
                // This is the copied file's length in bytes, stored as megabytes.
                val duration = file.length()
                updateFileSize(duration)
                // The callback drives the rest of the import: success creates the project, and a
                // conversion result reports failure.
                audioConverter.convert(file, converted, 48000f, callback)
            } else {
                fail(ImportFailure.CopyFailure)
            }
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private fun copyUri(uri: Uri, file: File): Boolean {
        var inStream: InputStream? = null
        var outStream: FileOutputStream? = null

        try {
            // If the resolver returns no stream or a different stream type, the cast throws, the
            // exception is caught, and the import fails with CopyFailure.
            inStream = context.contentResolver.openInputStream(uri)
            outStream = FileOutputStream(file)
            val src = (inStream as FileInputStream).channel
            val dest = outStream.channel
            src.transferTo(0, src.size(), dest)
            return true
        } catch (e: Exception) {
            Timber.w("Failed to open file streams: $e")
            return false
        } finally {
            // Both streams are closed whether or not the copy succeeded.
            inStream?.close()
            outStream?.close()
        }
    }

    private fun createProject(file: File) {
        // Ensure the device is still connected to Gamut
        val isLocalImportEnabled = debugSettingsRepository.isLocalImportEnabled
        // A project is created only while connected, unless local import is enabled in debug
        // settings.
        if (!spireRemoteConnectionModel.isConnected() && !isLocalImportEnabled) {
            Timber.w("Cannot transfer if not fully connected to Gamut")
            fail(ImportFailure.UnknownImportFailure)
            return
        }
        setState(State.CREATING_PROJECT)

        // Archive progress fills the span left after conversion. If conversion ended at 0.3, an
        // archive progress of 0.5 is shown as 0.3 + 0.5 * 0.7 = 0.65, and 1.0 reaches exactly 1.
        val initialProgress = progressData.value ?: 0f
        val channel = Channel<Float>()
        job = GlobalScope.launch(Dispatchers.Default) {
            try {
                // Collects progress in a child coroutine while archiveProject sends on the same
                // unbuffered channel. Each send suspends until this loop receives it.
                launch {
                    for (p in channel) {
                        progressData.postValue(initialProgress + p * (1f - initialProgress))
                    }
                }

                val projectId = projectRepository.archiveProject(file, channel)
                if (projectId == null) {
                    Timber.w("Failed to create project from audio file")
                    fail(ImportFailure.ProjectCreationFailure)
                } else {
                    applyProjectId(projectId)

                    Timber.d("Import succeeded")
                    finishSucceeded(projectId)
                }
            } finally {
                // Cancelling the channel ends the for loop in the child coroutine. Without it, the
                // collector would wait forever and this job would never complete, even after
                // archiving returned.
                channel.cancel()
            }
        }
    }

    private fun updateFileSize(duration: Long) {
        importResult?.fileSizeMB = FileSizeFormatter.toMegabytesPrecise(duration)
    }

    private fun applyMediaInfo(mediaInformation: MediaInformation) {
        importResult?.fileType = FileTypeResult.Supported(ImportFilter.Audio(mediaInformation.fileExtension))
        importResult?.duration = mediaInformation.duration
    }

    private fun applyProjectId(projectId: String) {
        importResult?.projectId = projectId
    }

    /**
     * Only files that exist are deleted. A failed delete is reported through checkCondition.
     */
    private fun deleteTempFiles() {
        if (tempFile().exists()) {
            checkCondition(tempFile().delete(), "Failed to delete temp file")
        }

        convertedFile?.let {
            if (it.exists()) {
                checkCondition(it.delete(), "Failed to delete converted file")
            }
        }
    }

    private fun currentResultData(): ImportResultData {
        checkCondition(importResult != null, "Import result data was null on completion")
        // After reporting the null, falls back to an empty result so an event is still emitted.
        return importResult ?: ImportResultData()
    }

    /**
     * Every import copies to this same fixed path. The converted output gets a fresh UUID name
     * instead.
     */
    private fun tempFile() = File(fileSystemUtils.getTempDirectory(), "importedFile.temp")

    /*
     * State management
     */

    private fun finishCanceled() {
        val result = ImportResult.Canceled(currentResultData())
        finish(result)
    }

    private fun finish(result: ImportResult) {
        eventProcessor.onNext(result)
        // Cleared after emitting, so any later finish for the same import reports the missing data
        // through checkCondition.
        importResult = null
        deleteTempFiles()
        setState(State.IDLE)
    }

    private fun fail(failure: ImportFailure) {
        val result = ImportResult.Failed(currentResultData(), failure)
        finish(result)
    }

    private fun finishSucceeded(projectId: String) {
        finish(ImportResult.Succeeded(projectId, currentResultData()))
    }

    private fun setState(state: State) {
        Timber.d("Setting state $state")
        stateHolder.setValue(state)
    }

    enum class State {
        IDLE,
        CONVERTING,
        CREATING_PROJECT
    }
}
