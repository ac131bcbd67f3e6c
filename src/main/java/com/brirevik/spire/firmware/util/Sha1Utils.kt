package com.brirevik.spire.firmware.util

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.Locale

/**
 * Calculates the SHA-1 hash for this file. The resulting hash is a hex string
 */
fun File.calculateSha1(): String? {
    // A missing file throws FileNotFoundException here; use closes the stream even if reading
    // fails.
    return FileInputStream(this).use { inputStream ->
        val messageDigest = MessageDigest.getInstance("SHA-1")
        var bytesCount = 0
        val byteArray = ByteArray(8192)
        // read returns -1 at end of stream; zero-length reads are skipped.
        while (bytesCount != -1) {
            bytesCount = inputStream.read(byteArray)
            if (bytesCount > 0) {
                messageDigest.update(byteArray, 0, bytesCount)
            }
        }

        val hashBytes = messageDigest.digest()
        // SHA-1 always yields 20 bytes, so this is a 40-character hex string.
        hashBytes.toHexString()
    }
}

/**
 * Returns whether this file exists and has a SHA-1 that matches the given SHA-1
 */
fun File.sha1Matches(sha1: String): Boolean {
    return if (this.exists()) {
        // Both sides are lowercased so uppercase expected hashes still match.
        this.calculateSha1()?.lowercase(Locale.getDefault()) == sha1.lowercase(Locale.getDefault())
    } else {
        false
    }
}

/**
 * Deletes this file if its SHA-1 does not match the given hash.
 *
 * @return true if this file was deleted, false otherwise
 */
fun File.deleteIfSha1DoesNotMatch(sha1: String): Boolean {
    return if (this.sha1Matches(sha1)) {
        false
    } else {
        // False here also means deletion failed.
        this.delete()
    }
}
