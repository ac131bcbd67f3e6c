/*
 * Lists the ways a share can fail, each carrying a fixed readable message in the base class. Most
 * cases are singletons. ShareDirectoryError, BounceFailed and TransferFailed are data classes that
 * also keep the context of the failure.
 */
package com.brirevik.spire.sharing.state

import com.brirevik.spire.common.utils.FileTransferUtils
import com.brirevik.spire.remote.RemoteInfo

sealed class ShareError(val message: String) {
    object ZipFailed : ShareError("Failed to zip")
    object NotEnoughDeviceSpace : ShareError("Not enough space on device")
    object NotEnoughStudioSpace : ShareError("Not enough space on Spire Studio")
    object CompressionFailed : ShareError("Audio compression failed")
    object ClearTempDirFailed : ShareError("Failed to clear temp dir")
    object MakeTempDirFailed : ShareError("Failed to make temp dir")
    /**
     * Keeps the local paths involved so callers can report them, while the message itself stays
     * generic.
     */
    data class ShareDirectoryError(val localFilePaths: List<String>) :
            ShareError("Share directory error")
    object CopyToShareDirFailed : ShareError("Failed to copy to the share directory")
    object VideoCreationFailed : ShareError("Video creation failed")
    object ProjectFileFailed : ShareError("Failed to make Spire project file")
    /**
     * A null remoteError still builds a message, because String.format renders the null label as
     * the text "null".
     */
    data class BounceFailed(private val remoteError: RemoteInfo?): ShareError(
        "Bounce failed with remote error: %s".format(remoteError?.label))
    object FetchMetadataFailed : ShareError("Failed to fetch project metadata")
    object WriteMetadataFailed : ShareError("Failed to write project metadata to disk")
    /**
     * The transfer error's own message is folded into this one when the object is built.
     */
    data class TransferFailed(private val fileTransferError: FileTransferUtils.TransferError) : ShareError("File transfer failed: %s".format(fileTransferError.message))
    object InternalError: ShareError("Failed to share due to internal error (zerror)")
}
