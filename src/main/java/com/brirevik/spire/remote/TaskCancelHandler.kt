package com.brirevik.spire.remote

import android.os.AsyncTask
import com.brirevik.spire.common.utils.zerror
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * Cancellation handler for the download coroutines. A CancellationException cancels the AsyncTask
 * with interruption, other causes only go to zerror, and a null cause is ignored.
 */
class TaskCancelHandler(private val task: AsyncTask<*, *, *>) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        if (e != null) {
            if (e is CancellationException) {
                Timber.e(e, "get file coroutine canceled, cancelling asynctask")
                task.cancel(true)
            } else {
                zerror("unexpected error in get file coroutine: ${e.message}")
            }
        }
    }
}
