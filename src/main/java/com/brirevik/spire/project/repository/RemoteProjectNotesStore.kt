/*
 * Moves the project notes file to and from the device through the audio file loader, as a single
 * injected instance. Downloads always go to the notes file path given by the file system
 * utilities.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.remote.AudioFileLoader
import kotlinx.coroutines.channels.Channel
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RemoteProjectNotesStore @Inject constructor(
    private val fileTransferClient: AudioFileLoader, // FIXME : rename this class to a file transfer client
    private val fileSystemUtils: FileSystemUtils
) {
    suspend fun getProjectNotes(fileName: String): File? {
        val notesFile = fileSystemUtils.notesFile()
        val result = fileTransferClient.getAudioFile(fileName, notesFile) // FIXME : add a progress display
        // The file is returned only when the loader gives a file and no error; any other
        // combination yields null.
        return if (result.file != null && result.error == null) {
            result.file
        } else {
            null
        }
    }

    suspend fun putProjectNotes(file: File): Boolean {
        val progressSink = Channel<Float>()
        val error = fileTransferClient.checkFile(file, progressSink) // FIXME : add a progress display
        // Returns true exactly when checkFile reports no error. The channel passed to it is local
        // and is not read here.
        return error == null
    }
}
