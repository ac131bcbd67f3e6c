package com.brirevik.spire.remote.data

/**
 * Represents a response received from a remote machine back to the user (from a prior command).
 */
interface RemoteResponse
