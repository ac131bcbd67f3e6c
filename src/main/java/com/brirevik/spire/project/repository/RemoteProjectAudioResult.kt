/*
 * Outcome of a remote audio transfer, plus any reported device error.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.remote.SpireRemoteTaskError

data class RemoteProjectAudioResult(
    val success: Boolean,
    val remoteTaskError: SpireRemoteTaskError? = null
)
