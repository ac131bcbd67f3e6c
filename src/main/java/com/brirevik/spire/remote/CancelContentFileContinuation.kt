/*
 * Cancel callback for the GETCONTENTFILE download: it logs, then resumes the awaiting continuation
 * with CancellationException, so the suspend call throws instead of returning.
 */
package com.brirevik.spire.remote

import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber
import java.util.concurrent.CancellationException
import kotlin.coroutines.resumeWithException

class CancelContentFileContinuation(private val cont: CancellableContinuation<RemoteGetFileResult>) : () -> Unit {
    override fun invoke() {
        Timber.d("Get audio file task canceled")
        cont.resumeWithException(CancellationException())
    }
}
