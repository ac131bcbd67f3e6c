package com.brirevik.spire.audio.engine.soundcheck

import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.hasMoshiAnnotation

/**
 * The command's JSON body, or null when the command class carries no Moshi-annotated member (the
 * command is then sent without a body). Nulls are written when the command asks for it.
 */
internal inline fun <reified T : RemoteCommand<*>> T.tryToJsonSerialize(): String? {
    if (!T::class.hasMoshiAnnotation()) {
        return null
    }
    var adapter = MoshiProvider.moshi.adapter(T::class.java)
    if (serializeNulls) {
        adapter = adapter.serializeNulls()
    }
    return adapter.toJsonSafely(this)
}
