/*
 * Cancel callback for the checkFile upload: it resumes that continuation with
 * CancellationException without logging, so checkFile throws instead of returning.
 */
package com.brirevik.spire.remote

import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.CancellationException
import kotlin.coroutines.resumeWithException

class CancelSendFileContinuation(private val cont: CancellableContinuation<SpireRemoteTaskError?>) : () -> Unit{
    override fun invoke() {
        cont.resumeWithException(CancellationException())
    }
}
