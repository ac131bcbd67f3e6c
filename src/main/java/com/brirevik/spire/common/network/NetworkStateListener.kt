/*
 * Contract for reporting network availability and reacting when it changes.
 */
package com.brirevik.spire.common.network

interface NetworkStateListener {
    fun isNetworkAvailable(): Boolean
    fun onNetworkAvailabilityChanged(isNetworkAvailable: Boolean)
}
