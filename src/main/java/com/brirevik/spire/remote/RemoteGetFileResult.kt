/*
 * Holds a fetched file, a task error, or neither; both default to null.
 */
package com.brirevik.spire.remote

import java.io.File

data class RemoteGetFileResult (val file: File? = null, val error: SpireRemoteTaskError? = null)
