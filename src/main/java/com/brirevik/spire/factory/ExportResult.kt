/*
 * Export outcome: idle, or succeeded with a diagnostics Uri.
 */
package com.brirevik.spire.factory

import android.net.Uri

sealed class ExportResult {
    object Idle : ExportResult()
    data class Succeeded(val diagnostics: Uri) : ExportResult()
}
