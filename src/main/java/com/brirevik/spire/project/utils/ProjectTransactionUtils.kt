/*
 * Runs a suspending block between a begin request and an end request for a project transaction
 * sent through RemoteRequests. For each request, a command is built and serialized to JSON, then
 * paired with its response parser in a SerializedCommand. The coroutine suspends until
 * CommandResumer resumes it with an ErrorCompletion. projectTransaction sends the end request on
 * every exit path, including a failed begin, an exception from the block and cancellation.
 */
package com.brirevik.spire.project.utils

import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.project.commands.BeginProjectTransactionCommand
import com.brirevik.spire.project.commands.EndProjectTransactionCommand
import com.brirevik.spire.remote.CommandResumer
import com.brirevik.spire.remote.ErrorCompletion
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.MoshiAnnotationCheck
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SerializedCommand
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.reflect.KClass
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import timber.log.Timber as L

object ProjectTransactionUtils {

    private suspend fun beginTransaction(remote: RemoteRequests): ErrorCompletion {
        val command: RemoteCommand<EmptyRemoteResponse> = BeginProjectTransactionCommand()
        // The caller stays suspended until the continuation handed to CommandResumer is resumed,
        // and suspendCoroutine fails if it is resumed twice.
        return suspendCoroutine { continuation ->
            val serializedCommand = SerializedCommand(
                messageName = command.commandName,
                messageBody = serializeCommand(command, BeginProjectTransactionCommand::class),
                deserializeResponse = BeginTransactionResponseParser(command)
            )
            remote.sendRequest(serializedCommand, CommandResumer(continuation))
        }
    }

    /**
     * Mirrors beginTransaction, using the end command and its own parser, and is called only from
     * the finally block of projectTransaction.
     */
    private suspend fun endTransaction(remote: RemoteRequests): ErrorCompletion {
        val command: RemoteCommand<EmptyRemoteResponse> = EndProjectTransactionCommand()
        return suspendCoroutine { continuation ->
            val serializedCommand = SerializedCommand(
                messageName = command.commandName,
                messageBody = serializeCommand(command, EndProjectTransactionCommand::class),
                deserializeResponse = EndTransactionResponseParser(command)
            )
            remote.sendRequest(serializedCommand, CommandResumer(continuation))
        }
    }

    /**
     * Returns null, which becomes the message body, when no property, member function or
     * constructor parameter of commandClass passes the annotation filter. Otherwise it returns the
     * Moshi JSON of the command.
     */
    private fun serializeCommand(command: RemoteCommand<EmptyRemoteResponse>, commandClass: KClass<*>): String? {
        val annotationFilter = MoshiAnnotationCheck.annotationFilter
        // A command is only serialized when its properties, members or constructor parameters carry a matching annotation
        val hasNoAnnotatedMembers =
            commandClass.memberProperties.none { annotationFilter(it.annotations) } &&
                commandClass.memberFunctions.none { annotationFilter(it.annotations) } &&
                commandClass.constructors.none { constructor ->
                    constructor.parameters.any { annotationFilter(it.annotations) }
                }
        if (hasNoAnnotatedMembers) {
            return null
        }
        // The adapter is typed Any because commandClass is known only as a KClass at run time.
        var adapter = MoshiProvider.moshi.adapter<Any>(commandClass.java)
        // Without serializeNulls, Moshi leaves out properties whose value is null instead of
        // writing them as JSON null.
        if (command.serializeNulls) {
            adapter = adapter.serializeNulls()
        }
        val json = adapter.toJsonSafely(command)
        L.d("Serialized ${commandClass.simpleName}: $json")
        return json
    }

    /**
     * Executes a transaction on the remote end. This function suspends and may throw exceptions.
     * @return the result from the transaction block, or null if the transaction could not be begun.
     */
    suspend fun <T> projectTransaction(
        remoteRequests: RemoteRequests,
        block: suspend () -> T?
    ): T? {
        // The try/finally pairs every begin attempt with an end request, whether begin fails, the
        // block returns or throws, or the coroutine is cancelled.
        return try {
            // If there was an error beginning do not execute the block.
            if (beginTransaction(remoteRequests).error != null) {
                L.w("Failed to begin project transaction")
                // A failed begin returns null, and the caller cannot tell this apart from a block
                // that itself returned null.
                null
            } else {
                block()
            }
        } finally {
            // NonCancellable keeps the end request from being cut short when the caller's
            // coroutine is cancelled.
            withContext(NonCancellable) {
                // Runs even if the coroutine was cancelled
                if (endTransaction(remoteRequests).error != null) {
                    // A failed end only logs a warning, and the block's result is still returned.
                    L.w("Failed to end project transaction")
                }
            }
        }
    }
}
