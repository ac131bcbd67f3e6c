/*
 * Creates project metadata from an audio file by calling a native function on the IO dispatcher,
 * then parses the JSON it returns with the injected Moshi.
 */
package com.brirevik.spire.project.utils

import androidx.annotation.Keep
import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.squareup.moshi.Moshi
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.inject.Inject

@Keep
class ProjectUtils @Inject constructor(private val moshi: Moshi) {

    /**
     * This is implemented in the native library loaded in init. A null return is treated as
     * failure by the wrapper below.
     */
    private external fun createProjectFromAudioFile(filePath: String, projectName: String): String?

    suspend fun createProjectFromAudioFile(file: File, projectName: String): ProjectMetadata? =
        withContext(Dispatchers.IO) {
            val metadataJson = createProjectFromAudioFile(file.absolutePath, projectName)
            if (metadataJson != null) {
                val jsonAdapter = moshi.adapter(ProjectMetadata::class.java)
                jsonAdapter.fromJsonSafely(metadataJson)
            } else {
                // Failure is reported through zerror and surfaces to the caller only as a null
                // result.
                zerror("Failed to create project from audio file")
                null
            }
        }

    init {
        // init runs at construction, so the library is loaded before any instance can call the
        // external function.
        System.loadLibrary("hook-lib")
    }
}
