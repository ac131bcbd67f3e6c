package com.brirevik.spire.remote

/**
 * Contains basic information about the Spire Remote server.
 */
interface RemoteInfo {
    /**
     * @return The label of the Spire Remote server.
     */
    val label: String?

    /**
     * @return The version of the Spire Remote's API.
     */
    val version: Int
}
