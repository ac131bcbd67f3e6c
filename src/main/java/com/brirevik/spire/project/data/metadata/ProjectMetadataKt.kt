package com.brirevik.spire.project.data.metadata

import com.brirevik.spire.common.extensions.toJsonSafely
import com.squareup.moshi.Moshi

/**
 * @return set of all clip fileNames in the project
 */
fun getClipFileNames(projectMetadata: ProjectMetadata): Set<String> =
    projectMetadata.allClips.map { it.fileName }.toSet()

/**
 * @return set of all file names in the project - includes clips and other ancillary file content e.g. notes
 */
fun ProjectMetadata.getAllContentFileNames(): Set<String> {
    // Clips sharing a file name collapse into one entry. The notes file is added only when notes
    // and its fileName are both non-null.
    return mutableSetOf<String>().also { set ->
        set.addAll(getClipFileNames(this))
        notes?.fileName?.let { set.add(it) }
    }
}

/**
 * Builds a new adapter from the given Moshi instance on every call.
 */
fun ProjectMetadata.toJsonSafely(moshi: Moshi): String? = ProjectMetadataJsonAdapter(moshi).toJsonSafely(this)
