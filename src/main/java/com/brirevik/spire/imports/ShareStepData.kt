/*
 * Carries the metadata path, local and remote file paths, and project id for a share step.
 */
package com.brirevik.spire.imports

data class ShareStepData(
    val projectMetadataPath: String? = null,
    val localFilePaths: List<String> = emptyList(),
    val remoteFilePaths: List<String> = emptyList(),
    val projectId: String? = null
)
