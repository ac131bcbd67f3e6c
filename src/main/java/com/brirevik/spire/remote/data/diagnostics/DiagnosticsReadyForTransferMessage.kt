package com.brirevik.spire.remote.data.diagnostics

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The /diagnostics/readyForTransfer event: whether the device gathered its diagnostics, and the
 * name of the file to fetch with GETDIAGNOSTICS.
 */
@JsonClass(generateAdapter = true)
data class DiagnosticsReadyForTransferMessage(
        @Json(name = "success") val isSuccessful: Boolean,
        @Json(name = "file_name") val fileName: String? = null)
