/*
 * Contract for starting, cancelling and resetting a bounce, with its progress and outcome
 * observable through state.
 */
package com.brirevik.spire.project.manager

import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.remote.AudioFormat
import com.brirevik.spire.remote.BounceType

interface BounceController {
    val state: ReadableValue<TaskState>

    fun startBounce(bounceType: BounceType, bounceFileType: AudioFormat)

    fun cancel()

    fun reset()
}
