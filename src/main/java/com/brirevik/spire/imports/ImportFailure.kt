/*
 * Lists the kinds of import failure as singleton objects. Each one passes a fixed human-readable
 * message to the base class, so callers can read message without checking the subtype, and a when
 * over ImportFailure can match each case by identity.
 */
package com.brirevik.spire.imports

sealed class ImportFailure(val message: String) {
    object ConversionFailure : ImportFailure("Failed to convert audio file")
    object CopyFailure : ImportFailure("Failed to copy temp file")
    object ProjectCreationFailure : ImportFailure("Failed to create project")
    object UnzipFailure : ImportFailure("Failed to unzip")
    object TransferFailure : ImportFailure("File transfer failed")
    object InsufficientSpaceFailure : ImportFailure("Insufficient space on device")
    /**
     * Kept apart from InsufficientSpaceFailure, whose message names the local device instead.
     */
    object SpireInsufficientSpaceFailure : ImportFailure("Insufficient space on Spire device")
    object InvalidProjectVersionFailure : ImportFailure("Invalid project file version")
    object MetadataFailure : ImportFailure("Problem with metadata")
    object UnknownImportFailure : ImportFailure("Unknown import failure")
    object UnsupportedFileTypeFailure : ImportFailure("Unsupported file type")
}
