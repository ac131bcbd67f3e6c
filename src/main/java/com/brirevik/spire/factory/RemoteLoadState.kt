/*
 * Four outcomes of a remote load: cancelled, failed, pending and succeeded. Each is a singleton
 * object that carries no data.
 */
package com.brirevik.spire.factory

sealed class RemoteLoadState {
    object Cancelled: RemoteLoadState()
    object Failed: RemoteLoadState()
    object Pending: RemoteLoadState()
    object Succeeded: RemoteLoadState()
}
