/*
 * Pairs one transport type with the capabilities a network request must require.
 */
package com.brirevik.spire.network.data.networkstate

data class IzoNetworkCapabilities(
        val transportType: Int,
        val capabilities: Set<Int>
)
