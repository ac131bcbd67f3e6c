/*
 * Reasons a request can fail: unavailable, not found, or an error the remote reported, with its
 * details.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.remote.RemoteInfo

sealed class RequestError {
    object Unavailable : RequestError()
    object NotFound : RequestError()
    data class RemoteError(val remoteError: RemoteInfo) : RequestError()
}
