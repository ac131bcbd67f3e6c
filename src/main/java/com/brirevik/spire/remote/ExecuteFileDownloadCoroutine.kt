/*
 * Submits a download AsyncTask to the given Executor; any exception from executeOnExecutor is
 * reported through zerror, falling back to the class name without a message.
 */
package com.brirevik.spire.remote

import android.os.AsyncTask
import com.brirevik.spire.common.utils.zerror
import java.util.concurrent.Executor

class ExecuteFileDownloadCoroutine(private val task: AsyncTask<Void, *, *>, private val executor: Executor) {
    fun run() {
        try {
            task.executeOnExecutor(executor)
        } catch(e: Exception) {
            zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
        }
    }
}
