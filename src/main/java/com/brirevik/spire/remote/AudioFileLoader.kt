/*
 * Declares how audio is fetched into a local destination file, by URL or by path, reporting
 * progress as Float values on an optional channel and returning a RemoteGetFileResult.
 */
package com.brirevik.spire.remote

public interface AudioFileLoader {
    public suspend fun downloadAudioFile(url: String, destinationFile: java.io.File, progressChannel: kotlinx.coroutines.channels.SendChannel<Float>?): RemoteGetFileResult

    public suspend fun streamAudioFile(path: String, destinationFile: java.io.File, progressChannel: kotlinx.coroutines.channels.SendChannel<Float>?): RemoteGetFileResult

    public suspend fun checkFile(localFile: java.io.File, progressChannel: kotlinx.coroutines.channels.SendChannel<Float>?): SpireRemoteTaskError?

    public fun startDownload(localFile: java.io.File, progressUpdateMethod: ((Float) -> Unit), onSuccess: (() -> Unit), onError: ((SpireRemoteTaskError) -> Unit), onCancel: (() -> Unit)): android.os.AsyncTask<Void, Float, ErrorCompletion>

    /**
     * Unlike the other suspend calls, this one defaults the progress channel to null, so callers
     * may omit it.
     */
    public suspend fun getAudioFile(url: String, destinationFile: java.io.File, progressChannel: kotlinx.coroutines.channels.SendChannel<Float>? = null): RemoteGetFileResult
}
