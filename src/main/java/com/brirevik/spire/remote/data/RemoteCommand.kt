package com.brirevik.spire.remote.data

/**
 * Represents a command meant to be serialized and delivered to a remote client.
 */
abstract class RemoteCommand<TResponse : RemoteResponse> {
    /**
     * The name of the command as the remote expects it. This may differ from
     * the Kotlin class name.
     */
    val commandName by lazy {
        // Resolved once per instance on first access. The class's simple name only appears in the
        // message when the annotation is missing.
        this::class.annotations.findCommandName(this::class.simpleName)
    }

    /**
     * Determines whether the command is enabled or not.
     *
     * This is a runtime check.
     *
     * Defaults to 'false' if not overridden.
     */
    open val isEnabled = false

    /**
     * Deserializes a raw json string response into the proper response type for the command.
     *
     * Defaults to null if not overridden.
     */
    open val deserializer: ((String) -> TResponse)? = null

    /**
     * Whether the command's JSON must carry explicit nulls (the adapter is then widened with
     * serializeNulls()).
     *
     * Defaults to 'false' if not overridden.
     */
    open val serializeNulls = false
}
