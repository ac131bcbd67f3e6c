/*
 * Loads and unloads projects in local mode by driving the native project layer and the local audio
 * engine in a fixed order. Loading starts the engine first, then serializes the metadata to JSON
 * with Moshi and hands it to native code. Unloading asks native code to unload, waits until the
 * observed project ID becomes absent, and only then stops the engine. The native library is loaded
 * when the class is initialized, and clearing undo/redo history only logs a warning.
 */
package com.brirevik.spire.project.manager

import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.playback.SpireWireEngineAdapter
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.nativewrapper.NativeProjectControl
import com.squareup.moshi.Moshi
import io.reactivex.functions.Predicate
import java.util.Optional
import kotlinx.coroutines.reactive.awaitFirst
import timber.log.Timber

class LocalProjectControl(
    private val moshi: Moshi,
    private val localAudioEngineControl: SpireWireEngineAdapter,
    private val nativeProjectControl: NativeProjectControl
) : ProjectControl {
    /**
     * Returns an observable value for the current project ID, if any
     */
    val currentProjectID: ReadableValue<Optional<String>> = nativeProjectControl.currentProjectId

    companion object {
        init {
            // Runs once when the class is initialized, so the native library is loaded before any
            // native call made through an instance.
            System.loadLibrary("hook-lib")
        }
    }

    override suspend fun clearUndoRedoHistory() {
        Timber.w("clearUndoRedoHistory not implemented for local project control")
    }

    override suspend fun unloadCurrentProject(): Boolean {
        if (!nativeProjectControl.unloadCurrentProject()) {
            return false
        }

        // Suspends until the ID stream emits an empty value, so the engine is not stopped while
        // native code still reports a project; if no empty value arrives, this call does not
        // return.
        currentProjectID.stream.filter(AbsentProjectIdPredicate).awaitFirst()

        // Stop the audio engine
        if (!localAudioEngineControl.stopEngine()) {
            zerror("Could not stop local audio engine")
            return false
        }

        return true
    }

    override suspend fun loadProject(metadata: ProjectMetadata): Boolean {
        // Failure to start the engine is logged and returns false before any serialization or
        // native load is attempted.
        if (!localAudioEngineControl.startEngine()) {
            Timber.e("Could not start local audio engine")
            return false
        }

        val metadataJson: String? =
            moshi.adapter(ProjectMetadata::class.java).toJsonSafely(metadata)
        // A null result from toJsonSafely means serialization failed, and no native load is
        // attempted.
        if (metadataJson == null) {
            zerror("Failed to serialize project metadata. Not loading project.")
            return false
        }

        return nativeProjectControl.loadProject(metadataJson)
    }

    /**
     * Matches an empty Optional, which is how the ID stream signals that no project is loaded.
     */
    private object AbsentProjectIdPredicate : Predicate<Optional<String>> {
        override fun test(t: Optional<String>): Boolean = !t.isPresent
    }
}
