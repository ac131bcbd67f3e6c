package com.brirevik.spire.remote

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * A failed upload resumes normally with its error rather than throwing.
 */
class ResumeSendFileError(private val cont: CancellableContinuation<RemoteError?>) : (RemoteError) -> Unit{
    override fun invoke(p1: RemoteError) {
        cont.resume(p1)
    }
}
