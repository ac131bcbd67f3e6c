/*
 * Stores project notes as plain files in the content directory, either writing new text under a
 * fresh UUID name or copying an existing file under its own name, and finds them again by file
 * name.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.UuidGenerator
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.common.extensions.putString

import timber.log.Timber

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocalProjectNotesStore @Inject constructor(private val fileSystemUtils: FileSystemUtils) {
    /**
     * Returns the new file only if the write on the IO dispatcher succeeded, otherwise null; the
     * UUID gives each call a fresh file name.
     */
    suspend fun putProjectNotes(content: String): File? {
        val filename = UuidGenerator.newUuid() + ".txt"
        val newFile = File(fileSystemUtils.getContentDir(), filename)

        return newFile.takeIf { withContext(Dispatchers.IO) { newFile.putString(content) } }
    }

    suspend fun putProjectNotes(notesFile: File): Boolean {
        if (!notesFile.exists()) {
            zerror("Attempted to put notes file that did not exist locally")
            return false
        }

        val target = File(fileSystemUtils.getContentDir(), notesFile.name)

        // An existing file with the same name counts as success without comparing contents, which
        // also covers a notesFile already inside the content directory.
        if (target.exists()) {
            Timber.d("Notes file already exists locally. Not copying.")
            return true
        }

        try {
            withContext(Dispatchers.IO) {
                notesFile.copyTo(target, false)
            }
            return true
        } catch (e: Exception) {
            zerror(e.localizedMessage ?: "Exception without message: ${e::class.java}")
            return false
        }
    }

    fun findNotesFile(fileName: String): File? {
        return File(fileSystemUtils.getContentDir(), fileName).takeIf { it.exists() }
    }
}
