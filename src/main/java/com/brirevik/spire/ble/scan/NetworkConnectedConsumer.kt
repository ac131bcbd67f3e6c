/*
 * Bridges an RxJava callback to coroutines: each SSID received is logged, and true is offered to
 * the shared channel through safeOffer.
 */
package com.brirevik.spire.ble.scan

import com.brirevik.spire.common.extensions.safeOffer
import io.reactivex.functions.Consumer
import kotlinx.coroutines.channels.Channel
import timber.log.Timber

private class NetworkConnectedConsumer(
        private val channel: Channel<Boolean>
) : Consumer<String> {
    override fun accept(ssid: String) {
        Timber.d("Successfully connected Spire Device to network '$ssid'")
        channel.safeOffer(true)
    }
}
