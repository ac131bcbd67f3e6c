/*
 * Lists the ways a remote task can fail; only unknown errors carry extra detail, which may be
 * null.
 */
package com.brirevik.spire.remote

sealed class RemoteTaskError {
    data class UnknownError(val spireRemoteTaskError: SpireRemoteTaskError?) : RemoteTaskError()
    object Timeout : RemoteTaskError()
    object Cancelled : RemoteTaskError()
    object Disconnected : RemoteTaskError()
}
