package com.brirevik.spire.remote.data

/**
 * A representation of a command to run on a remote device.
 *
 * The message name is the remote-friendly command that will be run on the remote device if
 * this command runs.
 *
 * The message body is a raw json string which represents the message being sent to the
 * command target (e.g. Spire).
 *
 * The response deserializer converts the response from the remote device, which must be
 * in the json format, and converts it into a [RemoteResponse]-compliant object.
 */
class SerializedCommand<out TResponse : RemoteResponse>(
    val messageName: String,
    val messageBody: String?,
    val deserializeResponse: (String) -> TResponse?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SerializedCommand<*>) return false

        if (messageName != other.messageName) return false
        if (messageBody != other.messageBody) return false
        // Function objects are compared with their own equals, so two separately created lambdas
        // make otherwise identical commands unequal.
        if (deserializeResponse != other.deserializeResponse) return false

        return true
    }

    override fun hashCode(): Int {
        var result = messageName.hashCode()
        // A null body contributes 0, which keeps this consistent with equals for null bodies.
        result = 31 * result + (messageBody?.hashCode() ?: 0)
        result = 31 * result + deserializeResponse.hashCode()
        return result
    }

    override fun toString(): String {
        return "SerializedCommand(messageName=$messageName, messageBody=$messageBody, deserializeResponse=$deserializeResponse)"
    }

}
