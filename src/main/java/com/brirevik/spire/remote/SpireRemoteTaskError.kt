/*
 * Carries an error code and an optional message, exposes them through RemoteInfo as version and
 * label, and compares by value.
 */
package com.brirevik.spire.remote

public class SpireRemoteTaskError(
    public val errorCode: Int,
    public val errorMessage: String?
) : RemoteInfo {
    /** RemoteInfo's view of this error: the code as version, the message as label. */
    public override val version: Int get() = errorCode
    public override val label: String? get() = errorMessage

    /**
     * Holds the same simple class name for every instance, whatever the code.
     */
    public val typeName: String = SpireRemoteTaskError::class.java.simpleName

    /**
     * Separately built errors with equal code and message, both null included, are equal, and
     * hashCode uses the same two fields.
     */
    public override fun equals(other: Any?): Boolean =
        this === other || (other is SpireRemoteTaskError && errorCode == other.errorCode && errorMessage == other.errorMessage)

    public override fun hashCode(): Int = errorCode.hashCode() * 31 + (errorMessage?.hashCode() ?: 0)

    public override fun toString(): String =
        "SpireRemoteTaskError(errorCode=${errorCode}, errorMessage=${errorMessage})"
}
