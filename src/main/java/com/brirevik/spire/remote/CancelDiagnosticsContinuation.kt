/*
 * Cancel callback for the GETDIAGNOSTICS download: it logs, then resumes the awaiting continuation
 * with CancellationException, so the suspend call throws rather than returning.
 */
package com.brirevik.spire.remote

import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber
import java.util.concurrent.CancellationException
import kotlin.coroutines.resumeWithException

class CancelDiagnosticsContinuation(private val cont: CancellableContinuation<RemoteGetFileResult>) : () -> Unit {
    override fun invoke() {
        Timber.d("get file task canceled")
        cont.resumeWithException(CancellationException())
    }
}
