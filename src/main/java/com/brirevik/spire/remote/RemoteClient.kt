/*
 * Wraps the native remote in AsyncTask-based commands and file transfers, offered as callbacks,
 * returned tasks and suspend functions. Each entry point builds a task and sets listeners that
 * call the caller back and drop the task from pendingTasks. It then adds the task to pendingTasks
 * and launches a Default-dispatcher coroutine that submits it to one of two serial executors. A
 * successful handshake starts the subscriber run loop, and resetSession cancels all pending work
 * before queueing a disconnect.
 */
package com.brirevik.spire.remote

import android.os.AsyncTask
import com.brirevik.spire.common.extensions.offerIfOpen
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.nativewrapper.EncryptionApi
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteResponse
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.data.StateUpdateResponse
import com.brirevik.spire.remote.nativewrapper.RemoteApi
import com.brirevik.spire.remote.nativewrapper.SimpleResponse
import com.brirevik.spire.remote.nativewrapper.SubscriberType
import com.squareup.moshi.Moshi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import java.net.InetAddress
import java.util.ArrayDeque
import java.util.Collections
import java.util.concurrent.Executor
import io.reactivex.processors.PublishProcessor
import io.reactivex.Flowable
import org.jetbrains.anko.doAsync
import timber.log.Timber

/**
 *  To get notified of completed requests:
 *
 *      val token = remote.updates.subscribe {
 *          // Called each time a task completes without an error.
 *      }
 *
 *  Later...
 *
 *      token.dispose() // Stops observing updates.
 *
 *  For simple update requests (requests that don't return a response object):
 *
 *      val task = remote.sendCommand(
 *          messageName = "SETPARAMS",
 *          messageBody = "MASTERVOLUME=-90"
 *      ) { success: Boolean, error: SpireRemoteTaskError? ->
 *          // Called when the update has completed.
 *      }
 *
 *  You can cancel the task at any time:
 *
 *      task.cancel(true)
 *
 *  To get a typed response:
 *
 *      val task = remote.sendRequestForResponse(serializedCommand) { response, error: SpireRemoteTaskError? ->
 *          // Called when the request has completed.
 *      }
 */

class RemoteClient(
    private val nativeRemote: RemoteApi,
    private val subscriber: SubscriberType,
    private val moshi: Moshi,
    private val fileSystemUtils: FileSystemUtils,
    private val encryptionUtils: EncryptionApi
) : RemoteRequests, AudioFileLoader {


    /**
     * Publishes a notification each time a task completes without an error.
     */
    private val updatesPublisher: PublishProcessor<Unit> = PublishProcessor.create()

    /**
     * Exposed as a Flowable so callers can only subscribe. A PublishProcessor replays nothing, so
     * a subscriber only sees completions that happen after it subscribes. Only sendCommand and
     * sendRequestForResponse feed it, through onTaskCompleted.
     */
    @Suppress("MemberVisibilityCanBePrivate") // exposed for users to be able to get updates
    val updates: Flowable<Unit> = updatesPublisher

    /**
     * There are two independent serial queues, each running one task at a time in submission
     * order. Commands, the handshake and the reset use commandExecutor, while uploads and
     * downloads use fileExecutor, so a long transfer does not wait in line ahead of commands.
     */
    private var commandExecutor: Executor = SerialExecutor()
    private var fileExecutor: Executor = SerialExecutor()

    /**
     * A list of AsyncTasks that haven't been completed yet.
     */
    private val pendingTasks: MutableList<AsyncTask<*, *, *>> =
        Collections.synchronizedList(mutableListOf<AsyncTask<*, *, *>>())

    /**
     * Starts sending a file to the remote on the file executor.
     */
    private fun startFileUpload(
        messageName: String,
        file: File,
        onProgress: ((Float) -> Unit)?,
        onSuccess: (() -> Unit)?,
        onError: ((SpireRemoteTaskError) -> Unit)?,
        onCancel: (() -> Unit)?
    ): AsyncTask<Void, Float, ErrorCompletion> {
        val task = SendFileTask(nativeRemote, file, messageName)
        onProgress?.let {
            task.setProgressListener(it)
        }
        // On success the listener calls onSuccess. On failure it calls onError only when the task
        // supplies an error, and otherwise just reports through zerror. In every branch the task
        // then leaves pendingTasks.
        task.setCompletionListener { success, error ->
            if (success) {
                onSuccess?.invoke()
            } else {
                if (error != null) {
                    onError?.invoke(error)
                } else {
                    zerror("Should always have an error if unsuccessful")
                }
            }

            pendingTasks.remove(task)
        }

        // Cancellation has its own listener: onCancel runs, then the task is dropped from
        // pendingTasks.
        task.setCancelListener {
            onCancel?.invoke()
            pendingTasks.remove(task)
        }

        val executor = fileExecutor

        // The task is added before the coroutine launches, so a cancelPendingTasks call made in
        // the meantime still reaches it.
        pendingTasks.add(task)

        // Submission happens off the caller's thread, so the returned task may not have started
        // yet.
        GlobalScope.launch(Dispatchers.Default) {
            ExecuteFileUploadCoroutine(task, executor).run()

        }
        return task
    }

    /**
     * Runs the subscriber's run loop on a background thread.
     */
    private fun scheduleRunLoop() {
        // Anko's doAsync runs runLoop on a background executor, keeping it off the thread that
        // delivered the handshake result.
        doAsync {
            subscriber.runLoop()
        }
    }

    /**
     * Called when we intentionally stop a connection. All pending work is canceled.
     */
    private fun cancelPendingTasks() {
        Timber.d("canceling pending tasks")
        // This iterates a snapshot copied under the list's lock. Cancel listeners remove tasks
        // from pendingTasks, and walking the live synchronized list without its lock is not
        // thread-safe; true lets running tasks be interrupted.
        for (task in synchronized(pendingTasks) { pendingTasks.toList() }) {
            task.cancel(true)
        }
    }

    private fun bindTaskCancellation(
        task: AsyncTask<Void, Float, GetFileCompletion>,
        cont: CancellableContinuation<RemoteGetFileResult>
    ) {
        // Runs when the awaiting coroutine is cancelled. TaskCancelHandler then cancels the
        // AsyncTask, so coroutine cancellation and task cancellation are linked in both
        // directions.
        cont.invokeOnCancellation {
            TaskCancelHandler(task).invoke(it)
        }
    }

    /**
     * getContentFile, getDiagnostics and getFile share one download path and differ only in the
     * command string: GETCONTENTFILE, GETDIAGNOSTICS or GETFILE.
     */
    @Suppress("SameParameterValue")
    fun getContentFile(
        fileName: String,
        outputDirectory: File,
        onProgress: ((Float) -> Unit)?,
        onResult: ((File?, SpireRemoteTaskError?) -> Unit)?,
        onCancel: (() -> Unit)?
    ): AsyncTask<Void, Float, GetFileCompletion> {
        return startFileDownloadTask(
            fileName,
            outputDirectory,
            onProgress,
            onResult,
            onCancel,
            "GETCONTENTFILE"
        )
    }

    fun getDiagnostics(
        path: String,
        outputDirectory: File,
        onProgress: ((Float) -> Unit)?,
        onResult: ((File?, SpireRemoteTaskError?) -> Unit)?,
        onCancel: (() -> Unit)?
    ): AsyncTask<Void, Float, GetFileCompletion> {
        return startFileDownloadTask(
            path,
            outputDirectory,
            onProgress,
            onResult,
            onCancel,
            "GETDIAGNOSTICS"
        )
    }

    fun getFile(
        path: String,
        outputDirectory: File,
        onProgress: ((Float) -> Unit)?,
        onResult: ((File?, SpireRemoteTaskError?) -> Unit)?,
        onCancel: (() -> Unit)?
    ): AsyncTask<Void, Float, GetFileCompletion> {
        return startFileDownloadTask(path, outputDirectory, onProgress, onResult, onCancel, "GETFILE")
    }

    /**
     * Starts downloading a file from the remote on the file executor.
     */
    private fun startFileDownloadTask(
        path: String,
        outputDirectory: File,
        onProgress: ((Float) -> Unit)?,
        onResult: ((File?, SpireRemoteTaskError?) -> Unit)?,
        onCancel: (() -> Unit)?,
        getFileCommand: String
    ): AsyncTask<Void, Float, GetFileCompletion> {

        val task = GetFileTask(nativeRemote, path, outputDirectory, getFileCommand, fileSystemUtils)
        onProgress?.let {
            task.setProgressListener(it)
        }
        // The result callback receives the file and error exactly as the task reports them, and
        // the task is forgotten after the callback returns. Unlike commands, downloads never
        // publish to updates.
        task.setCompletionListener { file, error ->
            if (onResult != null) onResult(file, error)
            pendingTasks.remove(task)
        }
        task.setCancelCallback {
            onCancel?.invoke()
            pendingTasks.remove(task)
        }

        val executor = fileExecutor

        // As with uploads, the task is registered before launch and submitted on fileExecutor from
        // a Default-dispatcher coroutine.
        pendingTasks.add(task)

        GlobalScope.launch(Dispatchers.Default) {
            ExecuteFileDownloadCoroutine(task, executor).run()
        }

        return task

    }

    /**
     * Notifies update subscribers if the task finished without an error, then forgets the task.
     */
    private fun onTaskCompleted(task: AsyncTask<*, *, *>, error: Any?) {
        // Only a null error publishes an update; the task is removed either way.
        if (error == null) {
            updatesPublisher.onNext(Unit)
        }
        pendingTasks.remove(task)
    }

    /**
     * Cancels all pending work and sends the disconnect command.
     */
    fun resetSession() {
        // Cancelling first means the disconnect task, which is added afterwards, is not among the
        // tasks cancelled.
        cancelPendingTasks()

        val task = DisconnectTask(nativeRemote, subscriber)
        // Queued on commandExecutor, so the disconnect runs only after the command currently
        // executing there finishes.
        val executor = commandExecutor

        pendingTasks.add(task)

        GlobalScope.launch(Dispatchers.Default) {
            ExecuteResetCoroutine(task, executor).run()
        }
    }

    override fun startDownload(
        file: File,
        onProgress: ((Float) -> Unit),
        onSuccess: (() -> Unit),
        onError: ((SpireRemoteTaskError) -> Unit),
        onCancel: (() -> Unit)
    ): AsyncTask<Void, Float, ErrorCompletion> {
        // Goes through the upload path with SENDFIRMWARE on fileExecutor; all four callbacks are
        // required here, although startFileUpload accepts null ones.
        return startFileUpload(
            "SENDFIRMWARE",
            file,
            onProgress,
            onSuccess,
            onError,
            onCancel
        )
    }

    /**
     * Suspends until the GETFILE download ends. FileResultCallback resumes with the file or the
     * error, and CancelFileContinuation turns a task cancel into a thrown CancellationException.
     * Progress values go to the channel when one is given.
     */
    override suspend fun getAudioFile(
        messageName: String,
        file: File,
        progress: SendChannel<Float>?
    ): RemoteGetFileResult {

        return suspendCancellableCoroutine { c ->
            val task = getFile(
                messageName, file,
                {
                    progress?.offerIfOpen(it)
                },
                buildFileResultCallback(messageName, c),
                CancelFileContinuation(c)
            )

            bindTaskCancellation(task, c)
        }
    }

    /**
     * Follows the same suspension pattern as getAudioFile, but over GETCONTENTFILE with
     * CancelContentFileContinuation.
     */
    override suspend fun downloadAudioFile(
        messageName: String,
        file: File,
        progress: SendChannel<Float>?
    ): RemoteGetFileResult {

        return suspendCancellableCoroutine { c ->
            val task = getContentFile(
                messageName, file,
                {
                    progress?.offerIfOpen(it)
                },
                buildFileResultCallback(messageName, c),
                CancelContentFileContinuation(c)
            )

            bindTaskCancellation(task, c)
        }
    }

    /**
     * Follows the same pattern again, over GETDIAGNOSTICS with CancelDiagnosticsContinuation.
     */
    override suspend fun streamAudioFile(
        messageName: String,
        file: File,
        progress: SendChannel<Float>?
    ): RemoteGetFileResult {
        return suspendCancellableCoroutine<RemoteGetFileResult> { c ->
            val task = getDiagnostics(
                messageName, file,
                {
                    progress?.offerIfOpen(it)
                },
                buildFileResultCallback(messageName, c),
                CancelDiagnosticsContinuation(c)
            )

            bindTaskCancellation(task, c)
        }
    }

    private fun buildFileResultCallback(
        messageName: String,
        cont: CancellableContinuation<RemoteGetFileResult>
    ): FileResultCallback {
        return FileResultCallback(messageName, cont)
    }

    /**
     * Passes on only the command's name and body; no typed response is parsed, so onResult
     * receives just success and error.
     */
    override fun sendRequest(
        serializedCommand: SerializedCommand<RemoteResponse>,
        onResult: ((Boolean, SpireRemoteTaskError?) -> Unit)?
    ): AsyncTask<Void, Void, SimpleResponse> {
        return sendCommand(
            messageName = serializedCommand.messageName,
            messageBody = serializedCommand.messageBody,
            onResult = onResult
        )
    }

    override fun sendCommand(
        messageName: String,
        messageBody: String?,
        onResult: ((Boolean, SpireRemoteTaskError?) -> Unit)?
    ): AsyncTask<Void, Void, SimpleResponse> {

        // The listener forwards success and error to onResult, then lets onTaskCompleted publish
        // an update when the error is null and drop the task.
        val task = SimpleMessageTask(nativeRemote, messageName, messageBody)
        task.setListener { success, error ->
            onResult?.invoke(success, error)
            onTaskCompleted(task, error)
        }

        val executor = commandExecutor

        pendingTasks.add(task)

        GlobalScope.launch(Dispatchers.Default) {
            ExecuteMessageCoroutine(task, executor).run()
        }
        return task
    }

    override fun <TResponse : RemoteResponse> sendRequestForResponse(
        serializedCommand: SerializedCommand<TResponse>,
        onResult: ((TResponse?, SpireRemoteTaskError?) -> Unit)?
    ): AsyncTask<Void, Void, ResponseTaskResult<TResponse>> {
        // The whole serialized command goes to the task so it can produce a TResponse. The
        // listener forwards the response and error, then calls onTaskCompleted.
        val task = ResponseCommandTask(nativeRemote, serializedCommand)
        task.setListener { response, error ->
            onResult?.invoke(response, error)
            onTaskCompleted(task, error)
        }

        val executor = commandExecutor

        pendingTasks.add(task)

        GlobalScope.launch(Dispatchers.Default) {
            ExecuteTypedCommandCoroutine(task, executor).run()
        }

        return task
    }

    override suspend fun checkFile(file: File, progress: SendChannel<Float>?): SpireRemoteTaskError? {
        // Resumes with null on success and with the SpireRemoteTaskError on failure. A cancelled upload
        // throws CancellationException instead.
        return suspendCancellableCoroutine<SpireRemoteTaskError?> { c ->
            val task = startFileUpload(
                "SENDCONTENTFILE", file,
                {
                    progress?.offerIfOpen(it)
                }, {
                    // Each callback resumes c differently: success resumes with null, an error
                    // resumes with that error, and a cancel throws CancellationException. All of
                    // this goes through the SENDCONTENTFILE upload on fileExecutor.
                    val onSuccess = ResumeSendFileSuccess(c)
                    onSuccess.invoke()
                }, {
                    val onError = ResumeSendFileError(c)
                    onError.invoke(it)
                }, {
                    val onCancel = CancelSendFileContinuation(c)
                    onCancel.invoke()
                }
            )

            // When the coroutine is cancelled, the upload task is cancelled only if the cause is a
            // CancellationException.
            c.invokeOnCancellation { cause ->
                val cancelHandler = SendFileCancelHandler(task)
                cancelHandler.invoke(cause)
            }
        }
    }

    fun performHandshake(
        ipAddress: InetAddress,
        clientUID: String,
        useSetup: Boolean,
        onResult: ((StateUpdateResponse?, SpireRemoteTaskError?) -> Unit)?
    ): AsyncTask<Void, Void, ResponseTaskResult<StateUpdateResponse>> {

        val task = HandshakeTask(
            nativeRemote, subscriber, ipAddress, clientUID, useSetup, moshi, encryptionUtils
        )
        // Error code 3 is only logged as a timeout; onResult still runs afterwards.
        task.setListener { response, error ->
            if (error?.errorCode == 3) {
                Timber.e("Handshake timed out")
            }
            // The run loop starts when the handshake succeeded or failed with errorCode 8, and
            // before onResult sees the outcome. Any other error leaves the loop unstarted.
            if (error == null || error.errorCode == 8) {
                scheduleRunLoop()
            }

            onResult?.invoke(response, error)
            pendingTasks.remove(task)
        }

        val executor = commandExecutor

        pendingTasks.add(task)

        GlobalScope.launch(Dispatchers.Default) {
            ExecuteHandshakeCoroutine(task, executor).run()
        }

        return task
    }

    /**
     * Runs submitted tasks one at a time, in order, on the AsyncTask thread pool.
     */
    class SerialExecutor : Executor {
        private val runnableQueue = ArrayDeque<Runnable>()
        /**
         * Holds the runnable handed to the pool and not yet finished, or null when idle. It
         * decides whether execute must start the chain itself.
         */
        private var activeRunnable: Runnable? = null

        @Synchronized
        override fun execute(r: Runnable) {
            // Each runnable is wrapped so that finishing it, even by throwing, starts the next
            // one. Without the finally, an exception would stall the queue.
            runnableQueue.offer(Runnable {
                try {
                    r.run()
                } finally {
                    scheduleNext()
                }
            })
            // Example: execute(A) on an idle executor polls A at once, while execute(B) during A
            // only queues B. When A ends, scheduleNext polls B, and when B ends, poll returns null
            // and the executor is idle again.
            if (activeRunnable == null) {
                scheduleNext()
            }
        }

        @Synchronized
        private fun scheduleNext() {
            // On an empty queue, poll returns null, which clears activeRunnable and ends the chain
            // until the next execute.
            activeRunnable = runnableQueue.poll()
            activeRunnable?.let { AsyncTask.THREAD_POOL_EXECUTOR.execute(it) }
        }
    }
}
