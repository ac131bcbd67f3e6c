/*
 * The fixed set of states the Wi-Fi search screen can be in; only ResultsState carries the list of
 * found networks.
 */
package com.brirevik.spire.network.ui

import com.brirevik.spire.network.data.WifiNetworkDto

sealed class WifiSearchState {
    object SearchingState : WifiSearchState()
    class ResultsState(val networks: List<WifiNetworkDto>) : WifiSearchState()
    object NoneFoundState : WifiSearchState()
    object ErrorState : WifiSearchState()
    object ExitState : WifiSearchState()
}
