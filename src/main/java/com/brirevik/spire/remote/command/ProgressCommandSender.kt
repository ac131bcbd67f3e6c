/*
 * Sends UI progress values to the remote side through RemoteRequests, skipping a value equal to
 * the one sent last. Each call builds a UiProgressCommand and checks its class by reflection for
 * Moshi annotations. If any are found, the command is serialized to a JSON body; otherwise it goes
 * out with no body. Both paths wrap the command in a ResponseDeserializer.
 */
package com.brirevik.spire.remote.command

import com.brirevik.spire.json.Global
import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.data.MoshiAnnotationCheck
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.data.ui.UiProgressCommand
import timber.log.Timber
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties

class ProgressCommandSender(private val commandClient: RemoteRequests) {

    /**
     * Null until the first send, so the first value is always sent. It is set before the request
     * goes out, so a repeat of the same value is dropped even if the earlier request did not
     * succeed.
     */
    private var lastProgress: Int? = null

    fun sendProgress(progress: Int) {
        if (lastProgress != null && progress == lastProgress) {
            return
        }
        lastProgress = progress


        val request = UiProgressCommand(progress)

        val commandName = request.commandName

        val clazz = UiProgressCommand::class
        // A body is only serialized when some member or constructor parameter carries a matching annotation
        if (clazz.memberProperties.any { MoshiAnnotationCheck.hasMoshiAnnotation(it.annotations) } ||
                clazz.memberFunctions.any { MoshiAnnotationCheck.hasMoshiAnnotation(it.annotations) } ||
                clazz.constructors.any {
                    it.parameters.any {
                        MoshiAnnotationCheck.hasMoshiAnnotation(it.annotations)
                    }
                }
                ) {
            val adapter = Global.moshi.adapter(clazz.java).let {
                // When the command asks for it, null fields are written out as JSON nulls instead
                // of being left out.
                if (request.serializeNulls) {
                    it.serializeNulls()
                } else {
                    it
                }
            }
            val serializedBody = adapter.toJsonSafely(request)
            Timber.d("Serialized ${clazz.simpleName}: $serializedBody")

            val deserializer = ResponseDeserializer(request)
            commandClient.sendRequest(SerializedCommand(commandName, serializedBody, deserializer), null)
        } else {
            val deserializer = ResponseDeserializer(request)
            commandClient.sendRequest(SerializedCommand(commandName, null, deserializer), null)
        }
    }
}
