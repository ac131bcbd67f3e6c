package com.brirevik.spire.network.ui

import com.brirevik.spire.R
import com.brirevik.spire.network.data.WifiNetworkDto

object WifiSignalIcons {

    /**
     * Maps the network's signal level to a bar count from 1 to 4.
     */
    private fun computeSignalBars(networkDto: WifiNetworkDto): Int {
        val MAX_LEVEL = 3
        // Examples: a level of 0 to 24 gives 1 bar, 25 to 49 gives 2, 50 to 74 gives 3, and 75 or
        // more gives 4. A level of -25 or lower gives 0.
        return Math.min(networkDto.networkInfo.signalLevel / 25, MAX_LEVEL) + 1
    }

    /**
     * Returns the signal strength icon for the network, with a lock for secured networks.
     */
    fun signalIconRes(networkDto: WifiNetworkDto) =
        if (networkDto.isSecured) {
            // Zero bars falls to the else branch, whose icon has no lock variant.
            when (computeSignalBars(networkDto)) {
                1 ->  R.drawable.ic_signal_wifi_1_bar_lock_24px
                2 ->  R.drawable.ic_signal_wifi_2_bar_lock_24px
                3 ->  R.drawable.ic_signal_wifi_3_bar_lock_24px
                4 ->  R.drawable.ic_signal_wifi_4_bar_lock_24px
                else ->  R.drawable.ic_signal_wifi_0_bar_24px
            }
        } else {
            when (computeSignalBars(networkDto)) {
                1 ->  R.drawable.ic_signal_wifi_1_bar_24px
                2 ->  R.drawable.ic_signal_wifi_2_bar_24px
                3 ->  R.drawable.ic_signal_wifi_3_bar_24px
                4 ->  R.drawable.ic_signal_wifi_4_bar_24px
                else ->  R.drawable.ic_signal_wifi_0_bar_24px
            }
        }
}
