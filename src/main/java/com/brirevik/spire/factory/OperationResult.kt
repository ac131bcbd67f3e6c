/*
 * Models an operation's outcome: still pending, or failed with a message resource id.
 */
package com.brirevik.spire.factory

sealed class OperationResult {

    object Pending : OperationResult()

    data class GenericFailure(val errorMessageResource: Int) : OperationResult()
}
