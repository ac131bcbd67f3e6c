/*
 * Reads a waveform file as a stream of MessagePack floats and wraps each amplitude in a
 * WaveformSample.Point2, returning null if reading fails with an IOException.
 */
package com.brirevik.spire.project.utils

import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.model.WaveformSample
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import org.msgpack.core.MessagePack

object WaveformLoader {

    fun loadWaveform(waveformFile: File): List<WaveformSample>? {
        val amplitudes = mutableListOf<Float>()
        var fis: FileInputStream? = null
        try {
            try {
                fis = FileInputStream(waveformFile)
                val unpacker = MessagePack.newDefaultUnpacker(fis)
                // Reading continues until the stream is exhausted, so an empty file yields an
                // empty list, not null.
                while (unpacker.hasNext()) {
                    val v = unpacker.unpackFloat()
                    amplitudes.add(v)
                }
            } catch (e: IOException) {
                zerror("error unpacking waveform data")
                // Returning from inside the try still runs the outer finally, so the stream is
                // closed on error as well. Any amplitudes already read are discarded.
                return null
            }
        } finally {
            // fis stays null if opening the file throws, which is why the call is null-safe.
            fis?.close()
        }
        return amplitudes.map { WaveformSample.Point2(it) }
    }
}
