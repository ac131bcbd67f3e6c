/*
 * Extracts ZIP archives into a directory and builds flat ZIP archives from a set of files or from
 * a directory's direct children. unzip clears the target folder and checks free space against the
 * archive's uncompressed size when that is known. extractZip then writes each entry after
 * rejecting any path that escapes the root. zipFiles writes each input as a top-level entry named
 * after its file, in 2 KB chunks. Both directions report progress as a fraction from 0 to 1 and
 * poll an optional cancellation callback between steps.
 */
package com.brirevik.spire.common.utils

import android.os.StatFs
import com.brirevik.spire.common.extensions.copyFromInputStream
import com.brirevik.spire.common.extensions.getUncompressedSizeInBytes
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

object ZipUtils {
    /**
     * Pairs an archive entry with the file it will be written to, once that path has passed the
     * containment check.
     */
    data class ZipIo(val entry: ZipEntry, val output: File)

    private fun resolveEntryOutput(root: File, entry: ZipEntry): File {
        val output = File(root.absolutePath + File.separator + entry.name)
        val rootPath = root.canonicalPath
        val outputPath = output.canonicalPath
        /**
         * Both paths are canonical, so ".." segments are resolved before comparing. With root
         * /data/x, the entry "../y" becomes /data/y, which fails the check. Appending the
         * separator stops a sibling such as /data/xy from passing.
         */
        if (outputPath != rootPath && !outputPath.startsWith(rootPath + File.separator)) {
            throw IOException("Zip entry ${entry.name} is outside of the target directory")
        }
        return output
    }

    private fun extractZip(
        file: File,
        zip: ZipFile,
        progressListener: ((Float) -> Unit)?,
        isCancelled: (() -> Boolean)?,
    ): DiskResult? {
        // Entry count, used as the progress denominator.
        val entriesSize = zip.size()

        return try {
            var numFailures = 0

            // The sequence is lazy, so an escaping entry only throws when it is reached. Entries
            // before it are already written, and the exception ends up as WithThrowable at 438.
            zip.entries().toList()
                .asSequence()
                .map { ZipIo(it, resolveEntryOutput(file, it)) }
                .onEach {
                    // Ensure there is a parent dir
                    val parent = it.output.parentFile
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs()
                    }
                }.forEachIndexed { index, (entry, output) ->
                    if (isCancelled?.invoke() == true) {
                        // Non-local return from the inline lambda: cancellation makes extractZip
                        // itself return Pending.
                        return DiskResult.Pending
                    }

                    // Progress is reported before each entry is written. With 4 entries this gives
                    // 0, 0.25, 0.5 and 0.75, and 1 is sent only on full success.
                    progressListener?.invoke(index.toFloat() / entriesSize)

                    if (entry.isDirectory) {
                        return@forEachIndexed
                    }

                    // Do actual file writing
                    zip.getInputStream(entry).use { input ->
                        // Returns false on fail
                        if (!output.copyFromInputStream(input)) {
                            // A failed copy is counted and extraction carries on with the rest.
                            numFailures++
                        }
                    }
                }

            if (numFailures > 0) {
                DiskResult.NotAllFilesWritten(numFailures)
            } else {
                progressListener?.invoke(1f)
                // Null means success, and unzip turns it into an UnzipResult with no DiskResult.
                null
            }
        } catch (ignore: Exception) {
            DiskResult.WithThrowable(ignore)
        }
    }

    fun unzip(
        zipFile: File,
        outputDir: File?,
        progressListener: ((Float) -> Unit)?,
        isCancelled: (() -> Boolean)?,
    ): UnzipResult {
        // Default root is a sibling folder named after the archive: /x/song.zip extracts into
        // /x/song.
        val unzipFileRoot =
            outputDir ?: File(zipFile.parentFile.absolutePath + File.separator + zipFile.nameWithoutExtension)

        // Anything already at the root is wiped, so results never mix with older extractions.
        unzipFileRoot.deleteRecursively()
        unzipFileRoot.mkdirs()

        // The archive is closed once extracted, whether or not that succeeds.
        fun extract() = ZipFile(zipFile).use { zip ->
            extractZip(unzipFileRoot, zip, progressListener, isCancelled)
        }?.let { UnzipResult(unzipFileRoot, it) } ?: UnzipResult(unzipFileRoot)

        return try {
            val zipUncompressedInBytes = ZipFile(zipFile).getUncompressedSizeInBytes()

            if (zipUncompressedInBytes != null) {
                val freeSpace = StatFs(unzipFileRoot.path).availableBytes

                if (freeSpace < zipUncompressedInBytes) {
                    // Not enough space: returns without extracting and leaves the root empty.
                    UnzipResult(
                        unzipFileRoot,
                        DiskResult.NotEnoughDiskSpace(
                            zipUncompressedInBytes,
                            freeSpace
                        )
                    )
                } else {
                    extract()
                }
            } else {
                extract()
            }
        } catch (ignore: Throwable) {
            // Also catches failures from opening the archive itself, such as a file that is not a
            // valid ZIP.
            UnzipResult(unzipFileRoot, DiskResult.WithThrowable(ignore))
        }
    }

    private fun createZipOutputStream(file: File): ZipOutputStream {
        val fileOutputStream = FileOutputStream(file)
        val bufferedOutputStream = BufferedOutputStream(fileOutputStream)
        return ZipOutputStream(bufferedOutputStream)
    }

    private fun addFileToZip(
        file: File,
        stream: ZipOutputStream,
        compressionLevel: Int?,
        isCancelled: (() -> Boolean)?
    ): Boolean {
        runCatching {
            // Each entry is named by file name only, so folder structure is dropped. Two inputs
            // with the same name make putNextEntry throw, and this method returns false.
            stream.putNextEntry(ZipEntry(file.name))
            if (compressionLevel != null) {
                stream.setLevel(compressionLevel)
            }

            FileInputStream(file).use { fileStream ->
                BufferedInputStream(fileStream).use {
                    val data = ByteArray(2048)
                    // Cancellation stops reading part-way, and the partial entry is still closed.
                    while (isCancelled?.invoke() != true) {
                        val count = it.read(data)
                        if (count == -1) {
                            break
                        }
                        stream.write(data, 0, count)
                    }
                }
            }

            stream.closeEntry()
        }.onFailure {
            zerror("Failure writing zip to file - $it")
            // Non-local return, so any failure in the block makes addFileToZip return false.
            return false
        }

        return true
    }

    fun zipFiles(
        inputFiles: Set<File>,
        outputFile: File,
        compressionLevel: Int?,
        progressListener: ((Float) -> Unit)?,
        isCancelled: (() -> Boolean)?,
    ): Boolean {
        // An empty set returns false without creating the output file.
        if (inputFiles.isEmpty()) {
            return false
        }

        val maxProgress = inputFiles.size

        try {
            createZipOutputStream(outputFile).use { stream ->

                for ((index, file) in inputFiles.withIndex()) {
                    if (isCancelled?.invoke() == true) {
                        return false
                    }

                    if (!addFileToZip(file, stream, compressionLevel, isCancelled)) {
                        // Fail fast and clean up
                        return false
                    }

                    // Uses the index before increment, so 4 files report 0, 0.25, 0.5 and 0.75,
                    // and 558 sends 1.
                    progressListener?.invoke(index / maxProgress.toFloat())
                }
            }
        } catch (ignore: Throwable) {
            // Covers failures from creating the output stream as well as from the loop.
            zerror("Failed to write files to zip: ${ignore.localizedMessage}")
            return false
        }

        progressListener?.invoke(1f)

        return true
    }

    fun zipDirectory(
        directory: File,
        outputFile: File,
        compressionLevel: Int? = null,
        progressListener: ((Float) -> Unit)? = null,
        isCancelled: (() -> Boolean)? = null,
    ): Boolean {
        if (!directory.isDirectory) {
            Timber.d("Input is not a directory, won't zip")
            return false
        }

        // Only direct children are passed. A subdirectory among them cannot be opened as a
        // FileInputStream, so its addFileToZip fails and the whole call returns false.
        return zipFiles(
            directory.listFiles().toSet(),
            outputFile,
            compressionLevel,
            progressListener,
            isCancelled
        )
    }
}
