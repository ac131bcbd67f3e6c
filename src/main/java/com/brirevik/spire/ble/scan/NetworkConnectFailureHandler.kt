package com.brirevik.spire.ble.scan

import com.brirevik.spire.common.extensions.safeOffer
import com.brirevik.spire.network.data.DeviceWifiNetworkCredentials
import io.reactivex.functions.Consumer
import kotlinx.coroutines.channels.Channel
import timber.log.Timber

/**
 * Class which encapsulates handling failure to connect to a remote network.
 *
 * @property[credentials] The device credentials used for attempting the remote network connection.
 * @property[channel] The channel to offer to when the connection to remote network fails.
 */
internal class NetworkConnectFailureHandler(
    private val credentials: DeviceWifiNetworkCredentials,
    private val channel: Channel<Boolean>)
    : Consumer<String> {
    /**
     * Offers false so whoever waits on the channel learns the network connection failed; the
     * endpoint is only logged.
     */
    override fun accept(endpoint: String) {
        Timber.d("Failed to connect Spire Device to network '" + credentials.networkDto.networkInfo.name
                + "': " + endpoint)
        channel.safeOffer(false)
    }
}
