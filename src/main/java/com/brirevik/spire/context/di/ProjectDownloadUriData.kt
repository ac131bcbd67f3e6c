package com.brirevik.spire.context.di

import android.net.Uri

/**
 * Result of parsing an import link. Only downloadUri is always present.
 */
data class ProjectDownloadUriData(
    val downloadUri: Uri, // The link to download the project from
    val analyticsMetadata: String?, // Analytics for the source of the project
    val collectionTitle: String? // The title of the collection the project was pulled from, if any
)
