package com.brirevik.spire.remote.data

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties

/**
 * Serializes this command for sending: its name from @SpireCommandName, a JSON body only when the
 * class has Moshi-annotated members or constructor parameters (explicit nulls when
 * serializeNulls), and a response parser that tries the command's own deserializer first and
 * Moshi second.
 */
inline fun <reified TResponse : RemoteResponse> RemoteCommand<TResponse>.toSerializedCommand(
        moshi: Moshi = MoshiProvider.moshi
): SerializedCommand<TResponse> {
    val command = this
    val commandClass = command::class
    var body: String? = null
    if (commandClass.memberProperties.any { hasMoshiAnnotation(it.annotations) } ||
            commandClass.memberFunctions.any { hasMoshiAnnotation(it.annotations) } ||
            commandClass.constructors.any { constructor -> constructor.parameters.any { hasMoshiAnnotation(it.annotations) } }
    ) {
        @Suppress("UNCHECKED_CAST")
        var adapter = moshi.adapter(commandClass.java) as JsonAdapter<RemoteCommand<TResponse>>
        if (command.serializeNulls) {
            adapter = adapter.serializeNulls()
        }
        body = adapter.toJsonSafely(command)
    }
    val deserializer: (String) -> TResponse? = { response ->
        command.deserializer?.invoke(response)
                ?: moshi.adapter(TResponse::class.java).fromJsonSafely(response)
    }
    return SerializedCommand(command.commandName, body, deserializer)
}
