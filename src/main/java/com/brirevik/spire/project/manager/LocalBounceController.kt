/*
 * Runs bounces on the local native audio engine and reports them through an observable TaskState.
 * startBounce checks for a loaded project and a supported format, computes the output paths,
 * stores them and moves to Bouncing before asking the engine to bounce. The engine then calls back
 * onBounceProgressUpdate and onBounceComplete on this object, which registers itself as the
 * engine's delegate at construction. outputPaths links the start and completion steps so that
 * Completed can carry the written files, and reset puts the state back to Stopped.
 */
package com.brirevik.spire.project.manager

import android.content.Context
import com.brirevik.spire.audio.engine.nativewrapper.SpireWireAudioEngine
import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.toProperty
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.model.ProjectState2
import com.brirevik.spire.project.utils.BounceFileNamer
import com.brirevik.spire.remote.AudioFormat
import com.brirevik.spire.remote.BounceType

class LocalBounceController(
    private val context: Context,
    private val spireWireAudioEngine: SpireWireAudioEngine,
    private val fileSystemUtils: FileSystemUtils,
    private val projectModelProvider: CurrentProjectProvider
) : BounceController, SpireWireAudioEngine.BounceDelegate {
    /**
     * Set by each startBounce and read by onBounceComplete; while it is still null, a completion
     * callback is reported as an error and the state is left unchanged.
     */
    private var outputPaths: List<String>? = null

    /**
     * Starts at Stopped; only this class writes it, and callers see it through the read-only state
     * property.
     */
    private val stateHolder: BehaviorValue<TaskState> = BehaviorValue(TaskState.Stopped)
    override val state = stateHolder.toProperty()

    init {
        // Registers this instance so that the engine's progress and completion callbacks reach it.
        spireWireAudioEngine.bounceDelegate = this
    }

    override fun reset() = stateHolder.setValue(TaskState.Stopped)

    override fun onBounceComplete(success: Boolean, cancelled: Boolean) {
        outputPaths?.let {
            // success is checked before cancelled, so it wins if both are true; if both are false
            // the bounce counts as failed. For example, success=false and cancelled=true gives
            // Idle.
            val newState = when {
                success -> {
                    checkCondition(
                        state.value is TaskState.Bouncing,
                        "We expect to still be bouncing when we get here"
                    )
                    TaskState.Completed(paths = it)
                }
                cancelled -> {
                    checkCondition(
                        state.value is TaskState.Stopped,
                        "We expect to be waiting if bounce was canceled"
                    )
                    TaskState.Idle
                }
                else -> {
                    // error case
                    TaskState.Failed(null)
                }
            }
            stateHolder.setValue(newState)
        } ?: zerror("Must set output file path when bounce begins")
    }

    override fun startBounce(bounceType: BounceType, bounceFileType: AudioFormat) {
        // Refuses a second bounce while one is running, so outputPaths is not overwritten
        // mid-bounce.
        if (state.value is TaskState.Bouncing) {
            zerror("We can't start project bounce if we're already bouncing")
            return
        }

        val project: ProjectState2? = projectModelProvider.currentProject.value.getOrNull()
        if (project == null) {
            zerror("Must have a project loaded to bounce")
            return
        }

        if (bounceFileType == AudioFormat.FLAC) {
            zerror("Bouncing to flac is not supported in local mode")
            return
        }

        val bounceFilePaths: List<String> = BounceFileNamer.pathsForBounce(
            context,
            bounceType,
            project,
            fileSystemUtils
        )

        // The paths and the Bouncing state are set before the engine call, so that callbacks
        // arriving from it find them in place.
        this.outputPaths = bounceFilePaths
        stateHolder.setValue(TaskState.Bouncing(0f))
        // The bounce type crosses to native code as its enum ordinal, so the declaration order of
        // BounceType must match what the engine expects.
        spireWireAudioEngine.bounce(bounceFilePaths.toTypedArray(), bounceType.ordinal)
    }

    override fun cancel() {
        // cancelBounce returning false means no bounce was running; the state is not changed here
        // and is left to the completion callback.
        checkCondition(
            spireWireAudioEngine.cancelBounce(),
            "Cancelling bounce failed. A bounce must be in progress to cancel"
        )
    }

    override fun onBounceProgressUpdate(progress: Float) {
        // Progress that arrives when the state is not Bouncing is reported and dropped, rather
        // than moving the state back to Bouncing.
        if (state.value !is TaskState.Bouncing) {
            zerror("We expect to still be bouncing when we get progress updates")
            return
        }
        stateHolder.setValue(TaskState.Bouncing(progress = progress))
    }
}
