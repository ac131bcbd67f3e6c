package com.brirevik.spire.playback

import com.brirevik.spire.h.rx.ReadableValue

/**
 * Exposes the enabled status as a ReadableValue instead of a callback.
 */
interface EnabledSource {

    /**
     * Observe the enabled status.
     */
    fun observeEnabled(): ReadableValue<Boolean>
}
