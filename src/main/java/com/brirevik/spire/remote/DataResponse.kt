package com.brirevik.spire.remote

/**
 * Both fields are nullable, and nothing in the type makes exactly one of response and error
 * non-null.
 */
public data class DataResponse<TResponse>(val response: TResponse?, val error: SpireRemoteTaskError?) {
    /** The response, under the name some callers read it by. */
    val responseValue: TResponse? get() = response

    /** The error, under the name some callers read it by. */
    val errorValue: SpireRemoteTaskError? get() = error
}
