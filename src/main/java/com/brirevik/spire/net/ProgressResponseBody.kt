/*
 * Wraps an OkHttp response body so that reading it posts the download percentage to a LiveData.
 * Length and content type pass straight through from the wrapped body. source() wraps the original
 * source once, buffers it and keeps that buffer, and each read through it adds to a running byte
 * count and posts a rounded percentage.
 */
package com.brirevik.spire.net

import androidx.lifecycle.MutableLiveData
import kotlin.math.roundToInt
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

/**
 * Response body that keeps track of download progress.
 */
class ProgressResponseBody(
        private val responseBody: ResponseBody,
        private val progress: MutableLiveData<Int>) : ResponseBody() {

    private var cachedSource: BufferedSource? = null

    init {
        this.progress.postValue(0)
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun source(): BufferedSource {
        val source = cachedSource ?: wrapSource(responseBody.source()).buffer()
        // Caching the buffered source means repeated source() calls share one buffer and one byte
        // counter, so buffered bytes are not lost and progress does not restart.
        cachedSource = source
        return source
    }

    private fun wrapSource(source: Source): Source {
        return object : ForwardingSource(source) {
            private var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val result = super.read(sink, byteCount)
                totalBytesRead += if (result != -1L) result else 0L
                val contentLength = responseBody.contentLength()
                // Example: 512 of 2048 bytes read gives 25; end of stream (-1) always gives 100;
                // an unknown length (negative) gives 0 until the stream ends.
                val percentComplete = if (result == -1L)
                    100f
                else if (contentLength < 0L)
                    0f
                else
                    (totalBytesRead / contentLength.toFloat()) * 100

                // postValue is allowed from any thread, which fits reads that happen on a network
                // thread.
                progress.postValue(percentComplete.roundToInt())
                return result
            }
        }
    }
}
