/*
 * Outcome of a disk operation: success, still pending, or one of three failures carrying the
 * cause, the byte shortfall or the unwritten-file count.
 */
package com.brirevik.spire.common.utils

sealed class DiskResult {

    object Success : DiskResult()

    object Pending : DiskResult()

    data class WithThrowable(val throwable: Throwable) : DiskResult()

    data class NotEnoughDiskSpace(val numberOfBytesNeeded: Long, val numberOfBytesAvailable: Long) : DiskResult()

    data class NotAllFilesWritten(val numberOfFilesNotWritten: Int) : DiskResult()
}
