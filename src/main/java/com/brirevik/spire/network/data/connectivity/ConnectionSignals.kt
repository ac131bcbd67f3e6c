/*
 * Backs each ConnectionSignalSource stream with its own PublishProcessor and returns the processor
 * itself, so callers can both subscribe and emit on it; publish processors keep no last value, so
 * subscribers see only later signals.
 */
package com.brirevik.spire.network.data.connectivity

import com.brirevik.spire.common.network.NetworkStateChecker
import io.reactivex.processors.PublishProcessor

class ConnectionSignals constructor(
    networkStateUtils: NetworkStateChecker
) : ConnectionSignalSource {

    private val connectedSignals = PublishProcessor.create<Unit>()
    private val wifiEnabledSignals = PublishProcessor.create<Boolean>()
    private val refreshSignals = PublishProcessor.create<Unit>()
    private val disconnectedSignals = PublishProcessor.create<Unit>()

    override fun connected() = connectedSignals

    override fun disconnected() = disconnectedSignals

    override fun refresh() = refreshSignals

    override fun wifiEnabled() = wifiEnabledSignals
}
