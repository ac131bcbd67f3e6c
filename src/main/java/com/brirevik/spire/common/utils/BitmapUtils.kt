/*
 * Decodes an image file into a Bitmap off the main thread. Below API 28 it uses BitmapFactory, and
 * from API 28 on it uses ImageDecoder. Either path honours the caller's mutability request,
 * through BitmapFactory.Options.inMutable or through a header listener that sets
 * isMutableRequired.
 */
package com.brirevik.spire.common.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import androidx.annotation.RequiresApi
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object BitmapUtils {

    /**
     * Decode a file into a bitmap using [ImageDecoder.decodeBitmap].
     *
     * On API < 28, attempt to match the characteristics using [BitmapFactory].
     */
    suspend fun getBitmapFromFile(file: File, mutable: Boolean): Bitmap = withContext(Dispatchers.IO) {
        // Dispatchers.IO keeps the blocking file read and decode off the calling thread, and the
        // bitmap is handed back in the caller's context.
        if (VERSION.SDK_INT < VERSION_CODES.P) {
            decodeWithBitmapFactory(file, mutable)
        } else {
            decodeWithImageDecoder(file, mutable)
        }
    }

    private fun decodeWithBitmapFactory(file: File, mutable: Boolean): Bitmap {
        return BitmapFactory.decodeFile(file.path, createBitmapFactoryOptions(mutable))
    }

    private fun decodeWithImageDecoder(file: File, mutable: Boolean): Bitmap {
        val source = ImageDecoder.createSource(file)
        return ImageDecoder.decodeBitmap(source, createHeaderDecodedListener(mutable))
    }

    private fun createBitmapFactoryOptions(mutable: Boolean): BitmapFactory.Options {
        return BitmapFactory.Options().apply {
            inMutable = mutable
        }
    }

    /**
     * Limited to API 28 because ImageDecoder and its listener exist only from there; it is reached
     * only through the ImageDecoder branch of getBitmapFromFile.
     */
    @RequiresApi(VERSION_CODES.P)
    private fun createHeaderDecodedListener(mutable: Boolean): ImageDecoder.OnHeaderDecodedListener {
        return object : ImageDecoder.OnHeaderDecodedListener {
            override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
                // Runs after the image header is read and before any pixels are decoded, so the
                // flag takes effect on this decode.
                decoder.isMutableRequired = mutable
            }
        }
    }

}
