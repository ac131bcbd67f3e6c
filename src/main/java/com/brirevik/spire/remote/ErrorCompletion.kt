package com.brirevik.spire.remote

/**
 * The success flag and error are independent fields, so callers should not infer one from the
 * other.
 */
public data class ErrorCompletion(val success: Boolean, val error: SpireRemoteTaskError?) {
    /** The success flag, under the name some callers read it by. */
    val isSuccess: Boolean get() = success

    /** The error, under the name some callers read it by. */
    val errorValue: SpireRemoteTaskError? get() = error
}
