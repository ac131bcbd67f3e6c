package com.brirevik.spire.remote.data

/**
 * Represents the empty, default response for commands that have
 * no actual, defined response.
 */
class EmptyRemoteResponse : RemoteResponse
