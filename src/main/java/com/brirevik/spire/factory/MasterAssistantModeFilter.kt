package com.brirevik.spire.factory

import com.brirevik.spire.remote.AudioEngineMode
import io.reactivex.functions.Function

internal object MasterAssistantModeFilter : Function<AudioEngineMode, Boolean> {
    /**
     * True only in MASTER_ASSISTANT mode; every other engine mode gives false.
     */
    override fun apply(t: AudioEngineMode): Boolean = t === AudioEngineMode.MASTER_ASSISTANT
}
