package com.brirevik.spire.ble.scan

import com.brirevik.spire.common.extensions.safeOffer
import io.reactivex.functions.Consumer
import kotlinx.coroutines.channels.i_2

/**
 * Offers true on the channel for every SSID received; the SSID itself is only logged.
 */
private class NetworkConnectedConsumer(
        private val channel: i_2<Boolean>
) : Consumer<String> {
    override fun accept(ssid: String) {
        n.a.a.a("Successfully connected Spire Device to network '$ssid'")
        channel.safeOffer(true)
    }
}
