package com.brirevik.spire.remote

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Success callback for the checkFile upload: it resumes with null, which checkFile reports as
 * success.
 */
class ResumeSendFileSuccess(private val cont: CancellableContinuation<SpireRemoteTaskError?>) : () -> Unit {
    override fun invoke() {
        cont.resume(null)
    }
}
