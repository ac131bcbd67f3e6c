package com.brirevik.spire.remote

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Error callback for the checkFile upload: it resumes the continuation with the error, so
 * checkFile returns it rather than throwing.
 */
class ResumeSendFileError(private val cont: CancellableContinuation<SpireRemoteTaskError?>) : (SpireRemoteTaskError) -> Unit{
    override fun invoke(p1: SpireRemoteTaskError) {
        cont.resume(p1)
    }
}
