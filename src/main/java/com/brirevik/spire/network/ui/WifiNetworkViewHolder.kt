/*
 * Looks up a network row's name and icon views once, when the holder is created. bind then only
 * sets the SSID text and chooses the icon through WifiSignalIcons, which picks the icon by signal
 * level and secured state.
 */
package com.brirevik.spire.network.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R
import com.brirevik.spire.network.data.WifiNetworkDto

class WifiNetworkViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    private val ssidView: TextView
    private val iconView: ImageView

    init {
        ssidView = itemView.findViewById(R.id.item_wifi_search_name)
        iconView = itemView.findViewById(R.id.item_wifi_search_icon)
    }

    /**
     * Both views are overwritten on every bind, so a recycled row carries no leftover data.
     */
    fun bind(networkDto: WifiNetworkDto) {
        ssidView.text = networkDto.networkInfo.ssid
        val res = WifiSignalIcons.signalIconRes(networkDto)
        iconView.setImageResource(res)
    }
}
