package com.brirevik.spire.remote

import android.os.AsyncTask
import com.brirevik.spire.common.utils.zerror
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * Cancellation handler for the upload coroutine. A CancellationException cancels the AsyncTask
 * with interruption, any other cause is only reported through zerror, and a null cause does
 * nothing.
 */
class SendFileCancelHandler(private val task: AsyncTask<*, *, *>) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (cause != null) {
            if (cause is CancellationException) {
                Timber.e(cause, "Send file coroutine canceled, cancelling AsyncTaskTask")
                task.cancel(true)
            } else {
                zerror("Unexpected error in send file coroutine: ${cause.message}")
            }
        }
    }
}
