/*
 * Runs one audio bounce and turns the bouncer's state stream into step-listener callbacks.
 * startBounce picks the remote bouncer when the connection status reports connected and the local
 * one otherwise, starts it, then subscribes to its state flowable. Bouncing, Completed, Failed and
 * Idle states map to onProgress, onSuccess, onFailure and onCanceled. cleanUp has to run before
 * another startBounce can succeed, because only it disposes the subscription and clears the held
 * bouncer that the guard checks.
 */
package com.brirevik.spire.q.share.zip

import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.manager.BounceController
import com.brirevik.spire.project.manager.LocalBounceController
import com.brirevik.spire.project.manager.ProjectBounceController
import com.brirevik.spire.project.manager.TaskState
import com.brirevik.spire.remote.AudioFormat
import com.brirevik.spire.remote.BounceType
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.imports.ShareStepData
import com.brirevik.spire.sharing.state.ShareError
import io.reactivex.disposables.Disposable
import timber.log.Timber

class BounceStepHandler(
    private val stepListener: StepListener,
    private val localProjectBouncer: LocalBounceController,
    private val remoteProjectBouncer: ProjectBounceController,
    private val spireRemoteConnectionModel: ConnectionStatus
) : StepHandler {

    /**
     * The subscription to changes in the bounce state
     */
    private var subscription: Disposable? = null

    /**
     * The paths of the last remote bounce
     */
    var paths: List<String>? = null

    /**
     * Set for the length of a bounce and cleared only by cleanUp; while it is set, any further
     * startBounce call is rejected.
     */
    private var activeBouncer: BounceController? = null

    override fun cleanUp() {
        Timber.d("Bounce complete - cleaning up")
        subscription?.dispose()
        activeBouncer?.reset()
        activeBouncer = null
    }

    fun startBounce(bounceType: BounceType, bounceFileType: AudioFormat) {
        Timber.d("Handling bounce - $bounceType")
        // Only one bounce at a time: a held bouncer, or an existing subscription whose isDisposed() returns
        // false, rejects the call.
        if (activeBouncer != null || subscription?.isDisposed() == false) {
            zerror("Can't start a new bounce if we have an active bounce.")
            return
        }

        // Read once here, and the same value decides both which bouncer runs and how the completed
        // paths are split later.
        val connected = spireRemoteConnectionModel.isConnected()
        val bouncer = if (connected) {
            remoteProjectBouncer
        } else {
            localProjectBouncer
        }
        activeBouncer = bouncer
        bouncer.startBounce(bounceType, bounceFileType)
        subscription = bouncer.state.flowable.subscribe {
            Timber.d("Received bounce state - $it")
            when (it) {
                is TaskState.Bouncing -> {
                    stepListener.onProgress(it.progress)
                }
                is TaskState.Completed -> {
                    // When connected, the paths are remote files and are also stored in paths.
                    // When local, they are sent as localFilePaths and remoteFilePaths is empty.
                    fun filePaths(): List<String> = if (connected) it.paths.apply { paths = this } else emptyList()
                    fun streamPaths(): List<String> = if (connected) emptyList() else it.paths
                    stepListener.onSuccess(ShareStepData(localFilePaths = streamPaths(), remoteFilePaths = filePaths()))
                }
                is TaskState.Failed -> {
                    stepListener.onFailure(
                        if (it.error?.version == 7) {
                            ShareError.NotEnoughStudioSpace
                        } else {
                            ShareError.BounceFailed(it.error)
                        }
                    )
                }
                is TaskState.Idle -> {
                    // An Idle state after the bounce has started is reported as a cancellation.
                    stepListener.onCanceled()
                }
                is TaskState.Stopped -> {
                    zerror("We shouldn't be waiting for bouncing to start if we've started already")
                }
                else -> {
                    zerror("Unhandled project bouncer state.")
                }
            }
        }
    }

    /**
     * Sends onCanceled directly and leaves activeBouncer and the subscription in place until
     * cleanUp runs.
     */
    override fun cancel() {
        Timber.d("Canceling bounce")
        activeBouncer?.cancel()
        stepListener.onCanceled()
    }

}
