/*
 * Places a social-media image file in a caller-given directory on the IO dispatcher, either by
 * copying a bundled asset or by writing a caller's bitmap as PNG. Both methods return the written
 * File, or null after reporting through zerror. They use fixed file names, so each call targets
 * the same path in that directory.
 */
package com.brirevik.spire.q.importing

import android.content.Context
import android.graphics.Bitmap
import com.brirevik.spire.common.extensions.copyFromStream
import com.brirevik.spire.common.utils.zerror
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

// Social media sharing helpers
object SocialMediaSharingUtils {

    private const val SOCIAL_MEDIA_IMAGE_FILE_NAME = "spire-static-title-card.png"
    private const val CUSTOM_IMAGE_FILE_NAME = "customsocialmedia.png"

    /**
     * This returns null when the asset cannot be opened (IOException) or when copyFromStream
     * reports failure. The output file has the same name as the asset.
     */
    suspend fun copyDefaultImageToFolder(context: Context, downloadDir: File): File? {
        return withContext(Dispatchers.IO) {
            try {
                val inStream = context.assets.open(SOCIAL_MEDIA_IMAGE_FILE_NAME)
                val outputImage = File(downloadDir, SOCIAL_MEDIA_IMAGE_FILE_NAME)
                if (!outputImage.copyFromStream(inStream)) {
                    zerror("Could not copy video image file to temp directory")
                    return@withContext null
                }

                outputImage
            } catch (e: IOException) {
                zerror("Could not open default social media image file asset")
                null
            }
        }
    }

    suspend fun saveCustomImage(bitmap: Bitmap, downloadDir: File): File? {
        return withContext(Dispatchers.IO) {
            val mediaImage = File(downloadDir, CUSTOM_IMAGE_FILE_NAME)
            var stream: FileOutputStream? = null
            try {
                // Deleting first drops any earlier custom image, and mkdirs creates downloadDir if
                // it is missing.
                mediaImage.delete()
                mediaImage.parentFile.mkdirs()

                stream = FileOutputStream(mediaImage)
                // PNG is lossless, so Android ignores the quality value of 100 for this format.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    zerror("Failed to compress and write custom bitmap image")
                    return@withContext null
                }

                mediaImage
            } catch (e: SecurityException) {
                Timber.w(e, "Exception preparing custom image file")
                zerror("Failed to prepare custom image file")
                null
            } catch (e: IOException) {
                Timber.w(e, "Exception writing custom image file")
                zerror("Failed to compress and write custom bitmap image")
                null
            } finally {
                stream?.flush()
                stream?.close()
            }
        }
    }
}
