/*
 * Renders a project's waveform data through the native library by serializing the metadata to JSON
 * and running the native render in a child coroutine on the default dispatcher. The native side
 * reports progress by calling onRenderProgress, which feeds a shared PublishProcessor. Each
 * renderWaveforms call subscribes that processor to its own channel until the call ends. If the
 * calling coroutine is cancelled, the native cancel entry point is invoked.
 */
package com.brirevik.spire.project.nativewrapper

import androidx.annotation.Keep
import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.processors.PublishProcessor
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Provides waveform rendering service implementation using the native
 * library.
 */
@Keep
class WaveformController @Inject constructor(moshi: Moshi) : WaveformRenderer {

    private companion object {
        init {
            System.loadLibrary("hook-lib")
        }
    }

    /**
     * A [PublishProcessor] used to process render progress events from the native waveform
     * rendering code and forward them on to the correct [SendChannel].
     */
    private val jniRenderProgress: PublishProcessor<Float> = PublishProcessor.create()

    // Project Metadata Adapter
    private val projectMetadataAdapter: JsonAdapter<ProjectMetadata> = moshi.adapter(ProjectMetadata::class.java)

    /**
     * Runs native setup once per instance, after the companion's init has loaded the library.
     */
    init {
        init()
    }

    private external fun init()

    private external fun cancelWaveformRender()

    private external fun renderWaveformsForProject(projectMetadata: String, projectWaveformDataDir: String): Array<String>?

    // JNI callback handler for render progress
    @Keep fun onRenderProgress(progress: Float) = jniRenderProgress.onNext(progress)

    override suspend fun renderWaveforms(projectMetadata: ProjectMetadata, projectWaveformDataDir: File, renderProgress: SendChannel<Float>): Array<String>? =
            withContext(Dispatchers.Default) {
                // Declared outside the try so the catch block can cancel the render started inside
                // it. It stays null if cancellation arrives before async runs.
                var deferrable: Deferred<Array<String>?>? = null
                val disposables = CompositeDisposable()

                try {
                    // Forward native render progress events to the progress channel
                    disposables.add(jniRenderProgress.subscribe(RenderProgressConsumer(renderProgress)))

                    // Try and retrieve the json from metadata
                    val metadataJson = projectMetadataAdapter.toJsonSafely(projectMetadata)
                    // On serialization failure, returns null without calling native code, and the
                    // finally block still disposes the subscription.
                    if (metadataJson == null) {
                        zerror("Failed to serialize project metadata")
                        return@withContext null
                    }

                    // Render project waveforms
                    val deferred: Deferred<Array<String>?> = async {
                        renderWaveformsForProject(metadataJson, projectWaveformDataDir.toString())
                    }

                    deferrable = deferred

                    val result = deferred.await()
                    return@withContext result

                } catch (e: CancellationException) {
                    // Coroutine cancellation surfaces as this exception type, and the exception is
                    // not rethrown, so execution falls through to return null.
                    Timber.d("Waveform rendering canceled")
                    deferrable?.cancel()
                    // Cancelling the Deferred alone cannot interrupt a blocking external call, so
                    // the native render is also told to stop.
                    cancelWaveformRender()
                } finally {
                    // Stops forwarding progress to this call's channel whatever the outcome.
                    disposables.dispose()
                }
                null
            }

    private class RenderProgressConsumer(private val renderProgress: SendChannel<Float>) : Consumer<Float> {
        override fun accept(f: Float) {
            // trySend neither suspends nor throws, so a value is dropped when the channel is full
            // or closed.
            renderProgress.trySend(f)
        }
    }
}
