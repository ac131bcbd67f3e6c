/*
 * Builds analytics events and their key/value properties from recording state, project models,
 * import results, share states and timeline edits. Small helpers each turn one piece of state into
 * a pair of a display key and a value. The event builders gather those pairs into an
 * AnalyticsEvent with a name, a list of event properties and, for project-related events, a second
 * list that starts from buildProjectEntries. Many helpers read observable values with !!, so those
 * values must already be set when a builder runs, or it throws NullPointerException.
 * buildRecordingFinishedEvent may return null when there is nothing to log.
 */
package com.brirevik.spire.analytics.events

import android.content.Context
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.analytics.data.AnalyticsEvent
import com.brirevik.spire.analytics.model.RecordingOutcome
import com.brirevik.spire.analytics.data.ShareProgress
import com.brirevik.spire.common.extensions.exhaustive
import com.brirevik.spire.common.extensions.mostRecentOrDefault
import com.brirevik.spire.common.extensions.round
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.TimeFormatter
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.imports.FileTypeResult
import com.brirevik.spire.imports.ImportActionSource
import com.brirevik.spire.imports.ImportResultData
import com.brirevik.spire.q.importing.ImportFilter
import com.brirevik.spire.share.ShareScreen
import com.brirevik.spire.sharing.state.ShareError
import com.brirevik.spire.sharing.state.ShareState
import com.brirevik.spire.sharing.state.ShareTarget
import com.brirevik.spire.project.model.ProjectState2
import com.brirevik.spire.project.model.SelectedTrackIconResult
import com.brirevik.spire.supportedLocales
import com.brirevik.spire.timeline.TimelineRegion
import com.brirevik.spire.playback.RecordingStateProvider
import kotlin.math.floor
import kotlin.math.max
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.ChronoUnit
import timber.log.Timber

/**
 * Width in seconds of each clip-duration bucket; a duration of 0–29 s falls in the first bucket,
 * 30–59 s in the second, and so on.
 */
private const val BUCKET_SIZE = 30
/**
 * Width in seconds of the windows at the start and end of the timeline that classify trims and
 * pastes as "start" or "end" rather than "during".
 */
private const val DEFAULT_SECONDS_FROM_START_OF_REGION = 5

/**
 * We log event properties for various events, varying from initializing a recording to opening a new project.
 *
 * This class is responsible for bundling these event properties for the events that we log analytics data about.
 */
class AnalyticsEventFactory(
    private val context: Context,
    private val fileSystemUtils: FileSystemUtils,
    analyticsManager: AnalyticsManager
) {

    /**
     * Reports the user's language as its English display name, so the logged value does not depend
     * on the device language.
     */
    private fun getDisplayLanguageEntry(context: Context): Pair<String, Any?> {
        val locales = context.resources.configuration.locales
        // The device's locale list is matched against the app's supported locales, so the logged
        // language is one the app actually supports.
        val bestLocale = locales.getFirstMatch(supportedLocales)
        val bestLocaleNameToLog =
                (bestLocale?.getDisplayLanguage(LOCALE_EN_US))
                    ?: LOCALE_EN_US.displayLanguage

        return Pair("App display language", bestLocaleNameToLog)
    }

    private fun buildImportSourceEntry(importResultData: ImportResultData): Pair<String, Any?> {
        // The source enum is mapped to a fixed label; an import with no source is logged with a
        // null value under the same key.
        val importSourceForAmplitude = when (importResultData.importActionSource) {
            ImportActionSource.IMPORT_BUTTON -> "Import button"
            ImportActionSource.EXTERNAL_LINK -> "Open from external link"
            null -> null
        }.exhaustive
        return Pair("Import source", importSourceForAmplitude)
    }

    private fun buildFilenameEntry(importResultData: ImportResultData): Pair<String, Any?> {
        return Pair("Filename", importResultData.audioFilename)
    }

    private fun buildFileTypeEntry(importResultData: ImportResultData): Pair<String, Any?> {
        // Supported audio and unsupported files are both logged by their upper-cased extension
        // (for example "wav" becomes "WAV"), while project imports get a fixed label; an unknown
        // type is logged as null.
        val fileTypeForAmplitude = when (val fileType = importResultData.fileType) {
            is FileTypeResult.Supported -> {
                when (fileType.importType) {
                    ImportFilter.SpireFilter -> "Spire project"
                    is ImportFilter.Audio -> fileType.importType.extension.uppercase()
                }.exhaustive
            }
            is FileTypeResult.Unsupported -> fileType.extension.uppercase()
            null -> null
        }.exhaustive
        return Pair("File type", fileTypeForAmplitude)
    }

    fun buildTracksRecordingEntry(state: RecordingStateProvider): Pair<String, Any?> {
        // Track indices are shifted to be 1-based for display, so armed indices [0, 2] are logged
        // as [1, 3].
        val tracksRecording = state.armedTracks.value!!.map { it.trackIndex + 1 }
        return Pair("Tracks being recorded", tracksRecording)
    }

    fun buildInputConnectionEntries(state: RecordingStateProvider): List<Pair<String, Any?>> {
        val inputConnectionEntries: MutableList<Pair<String, Any?>> = mutableListOf()
        // If no input information is available, the default empty list is used and no input
        // entries are produced.
        val availableInputInformation = state.availableInputs.mostRecentOrDefault(emptyList())

        availableInputInformation.forEachIndexed { index, info ->
            val propertyKey = String.format("Input %d connection type", index + 1)
            inputConnectionEntries.add(Pair(propertyKey, info.type.value))
        }

        return inputConnectionEntries
    }

    /**
     * Unlike buildTracksRecordingEntry, these indices stay 0-based because callers compare them
     * against the project's track count.
     */
    fun getArmedTrackIndices(state: RecordingStateProvider): List<Int> {
        return state.armedTracks.value!!.map { it.trackIndex }
    }

    /**
     * Given a duration in seconds, generates a user-ready string with the upper and lower bounds of the bucketed duration
     */
    fun getBucketedDurationString(durationInSeconds: Float): String {
        // A negative duration can come from buildClipDurationEntry when the playhead is before the
        // recording start; it is reported through zerror and yields an empty string.
        val isValidDuration = durationInSeconds >= 0
        if (!isValidDuration) {
            zerror("Cannot get bucketed duration string for negative duration in seconds - $durationInSeconds")
            return ""
        }
        Timber.d("Getting bucketed duration for - $durationInSeconds")

        // The duration is floored to a multiple of BUCKET_SIZE; for 75.5 s, floor(75.5 / 30) = 2,
        // so the lower bound is 60 and the upper bound 89.
        val lowerBound = floor(durationInSeconds / BUCKET_SIZE) * BUCKET_SIZE
        val upperBound = lowerBound + BUCKET_SIZE - 1 // subtract one to reflect that the upper bound is non-inclusive

        val formattedLowerBound = TimeFormatter.formatTime(lowerBound)
        val formattedUpperBound = TimeFormatter.formatTime(upperBound)

        Timber.d("Lower = $formattedLowerBound Upper = $formattedUpperBound")

        return "$formattedLowerBound-$formattedUpperBound"
    }

    fun buildClipDurationEntry(state: RecordingStateProvider): Pair<String, Any?> {
        val playheadPositionInSeconds = state.playheadSeconds2.value!!
        val recordingStartTime = state.recordingPlayhead.value!!
        // The clip length is the distance the playhead moved since recording began; a playhead at
        // 95.5 s with a start of 20 s gives 75.5 s, which buckets to 60–89 s.
        val durationInSeconds = playheadPositionInSeconds - recordingStartTime
        Timber.d("Playhead position seconds = $playheadPositionInSeconds.  Recording start time = $recordingStartTime. Clip duration = $durationInSeconds")
        val clipDurationStringToLog = getBucketedDurationString(durationInSeconds)
        return Pair("Clip duration", clipDurationStringToLog)
    }

    fun buildDaysSinceCreationEntry(projectModel: ProjectState2?): Pair<String, Any?> {
        val properties = projectModel?.let {
            // The project's modified timestamp is converted to a calendar date in the device's
            // time zone, so the count is in whole calendar days rather than 24-hour spans.
            val modifiedLocalDate = LocalDate.from(
                Instant.ofEpochMilli(it.modifiedDate.time).atZone(ZoneId.systemDefault())
            )
            val nowLocal = LocalDate.now()

            // If the model is null, the value is null, but the key is still logged.
            ChronoUnit.DAYS.between(modifiedLocalDate, nowLocal).toInt()
        }

        return Pair("Days since project creation", properties)
    }

    /**
     * Every project-related property list starts with these two entries; a null model still yields
     * both, with a null day count.
     */
    fun buildProjectEntries(projectModel: ProjectState2?): MutableList<Pair<String, Any?>> {
        val propertyMap: MutableList<Pair<String, Any?>> = mutableListOf()
        propertyMap.add(buildDaysSinceCreationEntry(projectModel))
        propertyMap.add(buildStorageAvailableEntry())

        return propertyMap
    }

    fun buildDialogDismissedEvent(dialogTitle: String): AnalyticsEvent {
        val dialogPropertyEntry = listOf(Pair("Dialog title", dialogTitle))

        return AnalyticsEvent("Dialog dismissed", eventProperties = dialogPropertyEntry)
    }

    fun buildProjectDurationEntry(duration: Double): Pair<String, Any?> {
        // Round off to the tenths of a second.
        val secondsFormatted = duration.round(1)

        return Pair("Project duration", secondsFormatted)
    }

    fun buildProjectDurationFromModel(projectModel: ProjectState2): Pair<String, Any?> {
        val projectDuration = projectModel.durationSeconds.value!!.toDouble()

        return buildProjectDurationEntry(projectDuration)
    }

    /**
     * Recording can run past the current project end, so the larger of the project duration and
     * the final playhead is logged; a 40 s project with the playhead at 52 s logs 52.0.
     */
    fun buildMaxDurationEntry(state: RecordingStateProvider, projectModel: ProjectState2): Pair<String, Any?> {
        val recordingEndWithinRange = projectModel.durationSeconds.value!!
        val recordingEndOutsideOfRange = state.playheadSeconds2.value!!
        val maxOfEndSeconds = max(recordingEndWithinRange, recordingEndOutsideOfRange)
        return buildProjectDurationEntry(maxOfEndSeconds.toDouble())
    }

    fun buildRecordingFinishedEvent(state: RecordingStateProvider, projectModel: ProjectState2, completed: Boolean): AnalyticsEvent? {
        // Either flag stops event creation before any other state is read, so no partial event is
        // built.
        if (state.isMonitoringEnabled.value!! || state.isOverdubEnabled.value!!) {
            Timber.d("Finished recording during preroll or count-in, not logging analytics event")
            return null
        }
        val eventProperties: MutableList<Pair<String, Any?>> = mutableListOf()

        val trackIndicesBeingRecorded = getArmedTrackIndices(state)

        // With no armed tracks nothing was recorded, so no event is produced; the entries below
        // also rely on this list being non-empty.
        if (trackIndicesBeingRecorded.isEmpty()) return null

        eventProperties.add(buildTracksRecordingEntry(state))
        eventProperties.add(buildMetronomeEntry(projectModel))
        eventProperties.add(buildClipDurationEntry(state))
        // One entry is added per available input, so the number of event properties varies with
        // the connected inputs.
        eventProperties.addAll(buildInputConnectionEntries(state))
        eventProperties.add(buildRecordingToExistingTrackEntry(projectModel, trackIndicesBeingRecorded))

        val projectProperties = buildProjectEntries(projectModel)
        val tracksRecordedProperty = buildTracksRecordedEntry(projectModel, trackIndicesBeingRecorded)

        // The track-count entry is omitted when the project reports a negative track count.
        tracksRecordedProperty?.let { projectProperties.add(it) }
        projectProperties.add(buildMaxDurationEntry(state, projectModel))

        // The completed flag chooses between the two outcomes; false means the user stopped the
        // recording.
        val recordingOutcome = if (completed) RecordingOutcome.Completed else RecordingOutcome.Stopped

        eventProperties.add(Pair("Recording outcome", recordingOutcome.analyticsValue))

        return AnalyticsEvent(
            "Finished recording", eventProperties, projectProperties
        )
    }

    fun buildImportCompletedEvent(
        processStatusAnalyticsValue: ShareProgress,
        importResultData: ImportResultData
    ):
            AnalyticsEvent {
        val localDownloadUrl = importResultData.downloadUri?.path.toString()

        val eventProperties: MutableList<Pair<String, Any?>> = mutableListOf(
            buildImportSourceEntry(importResultData),
            buildFileTypeEntry(importResultData),
            buildFilenameEntry(importResultData),
            Pair("Process status", processStatusAnalyticsValue.analyticsValue),
            Pair("File size", importResultData.fileSizeMB),
            Pair("Project duration", importResultData.duration),
            Pair("Number of tracks in project", importResultData.numberOfTracks),
            Pair("Project ID", importResultData.projectId),
            Pair("Origin project ID", importResultData.originProjectId),
            Pair("Download URL", localDownloadUrl),
            Pair("External link metadata", importResultData.externalLinkMetadata)
        )

        // Only the ProgressValue form of progress carries an error description, so the key is
        // absent for other outcomes.
        if (processStatusAnalyticsValue is ShareProgress.ProgressValue) {
            eventProperties.add(Pair("Error description", processStatusAnalyticsValue.errorDescription))
        }

        return AnalyticsEvent("Import completed", eventProperties)
    }

    fun buildMetronomeEntry(model: ProjectState2): Pair<String, Any?> {
        return Pair("Metronome enabled", model.isMetronomeOn.value)
    }

    fun getProjectTrackCount(projectModel: ProjectState2): Int? {
        val trackCount = projectModel.trackCount.value!!
        // A negative track count is reported as null, which makes callers omit or null out
        // track-based entries.
        return if (trackCount > -1) trackCount else null
    }

    fun buildTracksRecordedEntry(
        projectModel: ProjectState2,
        trackIndicesBeingRecorded: List<Int>? = null
    ): Pair<String, Any?>? {
        val projectSize = getProjectTrackCount(projectModel)

        if (projectSize != null) {
            // In the case where a track is recorded to a new track (indicated by track index not in the project)
            // we account for this shift in the count on the tracks recorded property
            val trackCountWithRecordingNewTrack = trackIndicesBeingRecorded?.let {
                // Armed indices at or beyond the current count are new tracks and add to the
                // total; with 3 tracks and armed indices [2, 3, 4], two are new, giving 5.
                projectSize + it.count { index -> index >= projectSize }
            } ?: projectSize

            return Pair("Number of tracks recorded", trackCountWithRecordingNewTrack)
        }
        return null
    }

    /**
     * There is no project model here, so the day count is null, storage is still measured, and the
     * track and duration keys are logged with null values.
     */
    fun buildProjectClosedEvent(): AnalyticsEvent {
        val eventProperties: List<Pair<String, Any?>> = listOf(getDisplayLanguageEntry(context))

        val projectProperties = buildProjectEntries(null)

        projectProperties.add(Pair("Number of tracks recorded", null))
        projectProperties.add(Pair("Project duration", null))

        return AnalyticsEvent("Project closed", eventProperties, projectProperties)
    }

    fun buildProjectOpenedEvent(projectModel: ProjectState2): AnalyticsEvent {
        val projectProperties = buildProjectEntries(projectModel)

        // No armed indices are passed, so the logged value is just the project's current track
        // count.
        val tracksRecordedEntry = buildTracksRecordedEntry(projectModel)
        tracksRecordedEntry?.let {projectProperties.add(it)}

        projectProperties.add(buildProjectDurationFromModel(projectModel))

        // The entry is true when the project's notes value holds something.
        val eventProperties = listOf(Pair("Includes notes", projectModel.notes.value!!.isPresent))
        return AnalyticsEvent("Project opened", eventProperties, projectProperties)
    }

    fun buildRecordingToExistingTrackEntry(
        projectModel: ProjectState2,
        trackIndicesBeingRecorded: List<Int>
    ): Pair<String, Any?> {
        // Only the first armed index decides the flag, so recording to tracks 1 and 4 of a 3-track
        // project counts as existing.
        val trackBeingRecordedFirst = trackIndicesBeingRecorded.getOrNull(0)
        val projectSize = getProjectTrackCount(projectModel)

        // If track index being recorded is greater than size of project, it's a "new track"
        // so we only want to flag this as recording to an existing track if the index is less than the size
        val recordedToExistingTrack = trackBeingRecordedFirst != null && projectSize != null &&
                trackBeingRecordedFirst < projectSize


        return Pair("Recording to existing track", recordedToExistingTrack)
    }

    fun buildTrackIconsDismissedEvent(result: SelectedTrackIconResult): AnalyticsEvent {
        val trackIconEntry = Pair("Selected icon", result.trackIconWrapper.name)
        val iconChangedEntry = Pair("Selected icon changed", result.changed)
        // The boolean accepted flag is turned into a readable result label.
        val resultString = if (result.accepted) "accepted" else "canceled"
        val resultEntry = Pair("Result", resultString)
        val eventProperties: List<Pair<String, Any?>> = listOf(trackIconEntry, iconChangedEntry, resultEntry)
        return AnalyticsEvent("Track icons modal dismissed", eventProperties)
    }

    fun buildShareCompletedEvent(shareResult: ShareState, shareScreenType: ShareScreen, master: Float?): AnalyticsEvent {
        val shareMethod = shareResult.shareType
        val result = shareResult.progress

        val eventProperties: MutableList<Pair<String, Any?>> = mutableListOf(
            Pair("Master processing", master),
            Pair("Project duration", shareResult.projectModel.durationSeconds),
            Pair("Number of tracks in project", shareResult.projectModel.trackCount),
            Pair("Share method", shareMethod.analyticsValue),
            Pair("Process status", result.analyticsValue),
            Pair("Screen", shareScreenType.label)
        )

        // As with imports, the error description is added only for the ProgressValue form of
        // progress.
        if (result is ShareProgress.ProgressValue) {
            eventProperties.add(Pair("Error description", result.errorDescription))
        }

        // The project ID and link are only available after a successful share to a URI target;
        // smart casts give access to its fields.
        if (shareResult is ShareState.Succeeded && shareResult.data is ShareTarget.Uri) {
            eventProperties.addAll(
                listOf(
                    Pair("Project ID", shareResult.data.projectId),
                    Pair("Shared project link", shareResult.data.shareUri.toString())
                )
            )
        }

        // Local file paths are logged only for failures caused by the share directory.
        if (shareResult is ShareState.Failed && shareResult.error is ShareError.ShareDirectoryError) {
            eventProperties.add(Pair("Local file paths", shareResult.error.localFilePaths.toString()))
        }

        return AnalyticsEvent("Share completed", eventProperties)
    }

    fun buildStorageAvailableEntry(): Pair<String, Any?> {
        // The value is whatever fileSystemUtils reports at the moment the event is built, not a
        // cached figure.
        return Pair("Android storage available", fileSystemUtils.getAvailableStorage())
    }

    fun buildTrimEvent(
        timelineRegion: TimelineRegion,
        selectedTracks: List<Boolean>,
        projectModel: ProjectState2
    ): AnalyticsEvent {
        // Each true flag is one selected track; [true, false, true] counts 2.
        val numTracksTrimmed = selectedTracks.count { it }
        val projectDuration = projectModel.durationSeconds.value!!

        val trimStart = timelineRegion.startTime
        val trimEnd = timelineRegion.endTime

        // The start window is checked first, so in a 60 s project a region from 2 s to 58 s is
        // logged as "Trim start", while a region from 10 s to 57 s is logged as "Trim end".
        val trimLocation = when {
            trimStart in 0f..DEFAULT_SECONDS_FROM_START_OF_REGION.toFloat() -> "Trim start"
            // The end window runs from five seconds before the project end up to the end; for a
            // project shorter than five seconds its lower bound is negative.
            trimEnd in (projectDuration - DEFAULT_SECONDS_FROM_START_OF_REGION)..projectDuration -> "Trim end"
            else -> "Trim during"
        }

        val eventProperties: List<Pair<String, Any?>> = listOf(
            Pair("Number of tracks trimmed", numTracksTrimmed),
            Pair("Duration of trim region", timelineRegion.duration),
            Pair("Location of trim", trimLocation),
            Pair("Number of tracks in project", getProjectTrackCount(projectModel)),
            Pair("Project duration", projectDuration)
        )

        val projectProperties: MutableList<Pair<String, Any?>> = buildProjectEntries(projectModel)

        return AnalyticsEvent("Trim action completed", eventProperties, projectProperties)
    }

    fun buildPasteEvent(
        pasteStart: Float, copiedRegion: TimelineRegion, selectedTracks: List<Boolean>, projectModel: ProjectState2
    ): AnalyticsEvent {
        val numTracksSelected = selectedTracks.count { it }
        val projectDuration = projectModel.durationSeconds.value!!

        // Both windows are tested against the paste position only; in a 60 s project, a paste at
        // 56 s is logged as "Paste end" and a paste at 30 s as "Paste during".
        val pasteLocation = when {
            pasteStart in 0f..DEFAULT_SECONDS_FROM_START_OF_REGION.toFloat() -> "Paste start"
            pasteStart in (projectDuration - DEFAULT_SECONDS_FROM_START_OF_REGION)..projectDuration -> "Paste end"
            else -> "Paste during"
        }

        val eventProperties: List<Pair<String, Any?>> = listOf(
            Pair("Length of pasted section", copiedRegion.duration),
            Pair("Number of tracks pasted", numTracksSelected),
            Pair("Timeline origin of pasted audio", copiedRegion.startTime),
            Pair("Location of paste", pasteLocation)
        )

        val projectProperties: MutableList<Pair<String, Any?>> = buildProjectEntries(projectModel)

        return AnalyticsEvent("Audio pasted", eventProperties, projectProperties)
    }
}
