/*
 * Adapts a coroutine continuation into a response callback: each invocation resumes it with a
 * DataResponse wrapping response and error, so it may fire only once.
 */
package com.brirevik.spire.remote

import com.brirevik.spire.remote.data.RemoteResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResultCallback(private val continuation: Continuation<DataResponse<RemoteResponse>>) : (RemoteResponse?, SpireRemoteTaskError?) -> Unit {
    fun deliver(response: RemoteResponse?, error: SpireRemoteTaskError?) {
        continuation.resume(DataResponse(response, error))
    }

    override fun invoke(p1: RemoteResponse?, p2: SpireRemoteTaskError?) = deliver(p1, p2)
}
