/*
 * Holds a response or an error; the native-error constructor also maps that error to a task error,
 * so readers of taskError alone still see remote failures.
 */
package com.brirevik.spire.remote

import com.brirevik.spire.remote.nativewrapper.ResponseError

data class ResponseTaskResult<out TResponse>(
        val response: TResponse?,
        val remoteError: ResponseError?,
        val taskError: SpireRemoteTaskError?){

    constructor(response: TResponse): this(response, null, null)
    constructor(remoteError: ResponseError): this(null, remoteError, RemoteErrorMapper.fromNativeError(remoteError))
    constructor(taskError: SpireRemoteTaskError): this(null, null, taskError)

    /**
     * True only when neither error is set.
     */
    val isSuccessful get() = remoteError == null && taskError == null

}
