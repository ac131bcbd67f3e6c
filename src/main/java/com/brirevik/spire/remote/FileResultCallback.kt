/*
 * Turns a download task's (file, error) completion into a resume of the suspended coroutine with a
 * RemoteGetFileResult.
 */
package com.brirevik.spire.remote

import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber
import java.io.File
import kotlin.coroutines.resume

class FileResultCallback(private val path: String, private val cont: CancellableContinuation<RemoteGetFileResult>) : (File?, SpireRemoteTaskError?) -> Unit {

    fun completeFileResult(file: File?, error: SpireRemoteTaskError?) {
        // An error takes precedence: the result then carries a null file even if one was passed,
        // and the path is logged along with the error.
        if (error != null) {
            Timber.e("There was an error getting the file for path = $path. error = ${error.typeName} : ${error.errorMessage}")
            cont.resume(RemoteGetFileResult(null, error))
        } else {
            cont.resume(RemoteGetFileResult(file, null))
        }
    }

    override fun invoke(file: File?, error: SpireRemoteTaskError?) {
        completeFileResult(file, error)
    }
}
