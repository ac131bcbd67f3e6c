package com.brirevik.spire.remote

import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber
import java.io.File
import kotlin.coroutines.resume

class FileResultCallback(private val path: String, private val cont: CancellableContinuation<RemoteGetFileResult>) : (File?, RemoteError?) -> Unit {

    /**
     * An error takes precedence, and any file passed alongside it is dropped. With no error, the
     * file passes through even if null.
     */
    fun completeFileResult(file: File?, error: RemoteError?) {
        if (error != null) {
            Timber.e("There was an error getting the file for path = $path. error = ${error.type} : ${error.message}")
            cont.resume(RemoteGetFileResult(null, error))
        } else {
            cont.resume(RemoteGetFileResult(file, null))
        }
    }

    override fun invoke(file: File?, error: RemoteError?) {
        completeFileResult(file, error)
    }
}
