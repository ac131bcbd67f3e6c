/*
 * Models the outcome of an import as succeeded with a project id, canceled, or failed with an
 * ImportFailure. Every case passes its data up, so importResultData can be read without matching
 * on the subtype.
 */
package com.brirevik.spire.imports

sealed class ImportResult(val importResultData: ImportResultData) {
    data class Succeeded(val projectId: String, private val _importResultData: ImportResultData): ImportResult(_importResultData)
    data class Canceled(private val _importResultData: ImportResultData): ImportResult(_importResultData)
    data class Failed(private val _importResultData: ImportResultData, val importFailure: ImportFailure): ImportResult(_importResultData)
}
