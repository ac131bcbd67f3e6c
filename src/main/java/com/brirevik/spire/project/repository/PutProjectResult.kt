/*
 * Outcome of putting a project; the transfer error defaults to null.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.remote.SpireRemoteTaskError

data class PutProjectResult(val success: Boolean, val audioTransferError: SpireRemoteTaskError? = null)
