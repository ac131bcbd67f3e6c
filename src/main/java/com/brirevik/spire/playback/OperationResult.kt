/*
 * Sealed outcome of a remote operation: Success carries data and Failed carries a RequestError.
 * The companion builds the common cases.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.remote.RemoteInfo

sealed class OperationResult<T> {
    companion object ResultFactory {
        fun <T> unavailable() = Failed<T>(RequestError.Unavailable)
        fun <T> failure(error: RemoteInfo) = Failed<T>(RequestError.RemoteError(error))
        /**
         * Typed Success<Unit>, for operations that return no data.
         */
        fun success() = Success(Unit)
    }

    data class Success<T>(val data: T) : OperationResult<T>()
    data class Failed<T>(val error: RequestError) : OperationResult<T>()
}
