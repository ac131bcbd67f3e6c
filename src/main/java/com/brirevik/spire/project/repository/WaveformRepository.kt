/*
 * Uses WaveformRenderer to render a project's waveforms into files under the app's files
 * directory. Each file is then read back into a list of samples and deleted. getWaveforms passes
 * the progress channel to the renderer and closes it when rendering ends, whether the render
 * succeeded or threw. getWaveformData turns the returned paths into one sample list per loaded
 * file, or into null if anything throws.
 */
package com.brirevik.spire.project.repository

import android.content.Context
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.model.WaveformSample
import com.brirevik.spire.project.nativewrapper.WaveformRenderer
import com.brirevik.spire.project.utils.WaveformLoader
import java.io.File
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import timber.log.Timber

/**
 * This class renders and loads displayable waveforms
 */
class WaveformRepository(
    private val context: Context,
    private val waveformController: WaveformRenderer
) {
    /**
     * Uses native code to fetch the waveforms, then loads them and creates
     * a list of points to return back
     */
    suspend fun getWaveforms(
        projectMetadata: ProjectMetadata,
        ignoredProgress: SendChannel<Float>
    ): List<List<WaveformSample>>? {
        return coroutineScope {
            Timber.d("Rendering waveforms for project %s", projectMetadata.id)
            var waveformPaths: Array<String>? = null
            try {
                Timber.d("Starting waveform render")
                // Exceptions from the render are not caught here. They propagate once the finally
                // block has closed the channel.
                waveformPaths = waveformController.renderWaveforms(
                    projectMetadata,
                    context.filesDir,
                    ignoredProgress
                )
            } finally {
                Timber.d("Waveform render completed")
                // Closing tells the progress consumer that no more values will come. This runs
                // even if rendering throws or is cancelled.
                ignoredProgress.close()
            }

            // A null path array is reported as a render failure and returns null. An empty array
            // passes through and yields an empty list.
            if (waveformPaths != null) {
                val waveforms = getWaveformData(waveformPaths)

                Timber.d("Finished rendering waveforms for project %s", projectMetadata.id)
                return@coroutineScope waveforms
            } else {
                Timber.w("Failed to render waveforms")
                return@coroutineScope null
            }
        }
    }

    internal suspend fun getWaveformData(waveformPaths: Array<String>): List<List<WaveformSample>>? {
        return coroutineScope {
            try {
                val wfList = mutableListOf<List<WaveformSample>>()
                if (waveformPaths.isEmpty()) {
                    return@coroutineScope wfList
                }

                // Only files that exist and load add a list, in path order, so the result can be
                // shorter than waveformPaths.
                for (waveformPath in waveformPaths) {
                    val waveformFile = File(waveformPath)
                    if (!waveformFile.exists()) {
                        zerror("Waveform file did not exist at path $waveformPath")
                    } else {
                        val waveformData = WaveformLoader.loadWaveform(waveformFile)
                        if (waveformData == null) {
                            zerror("Could not calculate waveform for path $waveformPath")
                        } else {
                            wfList.add(waveformData)
                            Timber.d("Calculated waveforms for path %s", waveformPath)
                            // A file is deleted only after its samples are held in memory, and the
                            // delete result is not checked.
                            waveformFile.delete()
                        }
                    }
                }

                return@coroutineScope wfList
            } catch (e: Throwable) {
                // Any Throwable, cancellation included, turns the whole result into null and
                // discards any lists already loaded.
                Timber.i(e, "Get waveform files canceled")
                return@coroutineScope null
            }
        }
    }
}
