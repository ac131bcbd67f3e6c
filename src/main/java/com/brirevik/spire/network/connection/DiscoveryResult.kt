package com.brirevik.spire.network.connection

import java.net.InetAddress

/** When you're looking for something to connect to, what will you find?... */
sealed class DiscoveryResult {
    /** When no gamut has been located yet. */
    object Searching : DiscoveryResult()

    /**
     * When a gamut has been located on the local network.
     *
     * @param gamutAddress the address of the gamut
     * @param uniqueId the unique id of the gamut
     */
    data class ServiceLocated(val gamutAddress: InetAddress, val uniqueId: String) : DiscoveryResult()
}
