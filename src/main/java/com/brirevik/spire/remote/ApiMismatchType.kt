package com.brirevik.spire.remote

/**
 * Which side of the connection runs the older API; carried by LimitedByApiMismatch.
 */
sealed class ApiMismatchType {
    object ServerTooOld : ApiMismatchType()

    object ClientTooOld : ApiMismatchType()
}
