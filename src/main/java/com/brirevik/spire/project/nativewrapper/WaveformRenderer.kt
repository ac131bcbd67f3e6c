package com.brirevik.spire.project.nativewrapper

import com.brirevik.spire.project.data.metadata.ProjectMetadata
import java.io.File
import kotlinx.coroutines.channels.SendChannel

/**
 * Provides the interface contract for the native module to provide waveform
 * rendering services to the rest of the Android app.
 */
interface WaveformRenderer {

    /**
     * The result may be null; progress values are sent to renderProgress while rendering runs.
     */
    suspend fun renderWaveforms(
        projectMetadata: ProjectMetadata,
        projectWaveformDataDir: File,
        renderProgress: SendChannel<Float>
    ): Array<String>?
}
