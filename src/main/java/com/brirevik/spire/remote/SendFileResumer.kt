/*
 * Turns a (success, error) callback into a coroutine result: invoking the object resumes the
 * stored continuation with an ErrorCompletion carrying both values.
 */
package com.brirevik.spire.remote

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SendFileResumer(private val continuation: Continuation<ErrorCompletion>) : (Boolean, SpireRemoteTaskError?) -> Unit {


    fun resume(success: Boolean, error: SpireRemoteTaskError?) {
        continuation.resume(ErrorCompletion(success = success, error = error))
    }

    override fun invoke(success: Boolean, error: SpireRemoteTaskError?): Unit {
        return resume(success, error)
    }


}
