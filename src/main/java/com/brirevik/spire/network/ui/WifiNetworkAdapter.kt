/*
 * Feeds a list of Wi-Fi networks to a RecyclerView and turns each row tap into a callback.
 * updateNetworks diffs the old list against the new one and sends fine-grained change events, so
 * only rows that changed are moved or rebound. onBindViewHolder hands each item to
 * WifiNetworkViewHolder and attaches a click handler. That handler forwards to a listener the
 * adapter holds only weakly, so the caller must keep the listener alive; if it is collected, taps
 * do nothing.
 */
package com.brirevik.spire.network.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R
import com.brirevik.spire.network.data.WifiNetworkDto
import java.lang.ref.WeakReference

class WifiNetworkAdapter : RecyclerView.Adapter<WifiNetworkViewHolder>() {

    private var networks: List<WifiNetworkDto> = listOf()
    /**
     * This is null until setClickListener is called, and taps are ignored until then.
     */
    private var clickListenerRef: WeakReference<((WifiNetworkDto) -> Unit)>? = null

    /**
     * The diff runs synchronously on the calling thread.
     */
    fun updateNetworks(newItems: List<WifiNetworkDto>) {
        val oldItems = networks
        // The current list is captured first because networks is reassigned before the diff result
        // is used.
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldItems.size
            override fun getNewListSize() = newItems.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = oldItems[oldItemPosition]
                val newItem = newItems[newItemPosition]

                return oldItem.id === newItem.id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = oldItems[oldItemPosition]
                val newItem = newItems[newItemPosition]
                // Contents are equal only when the whole items are equal, so a row whose data
                // changed is rebound.
                return oldItem == newItem
            }
        })

        // The list must be swapped before dispatching, because the resulting notifications make
        // RecyclerView read getItemCount and rebind against the new list.
        networks = newItems
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            = WifiNetworkViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_wifi_search_network,
            parent,
            false)
    )

    override fun getItemCount() = networks.size

    override fun onBindViewHolder(holder: WifiNetworkViewHolder, position: Int) {
        // getOrNull skips binding when the position is outside the list, so such a row keeps
        // whatever it showed before.
        networks.getOrNull(position)?.let { _network ->
            holder.itemView.setOnClickListener {
                clickListenerRef?.let { clickListenerWeakRef ->
                    clickListenerWeakRef.get()?.let { listener ->
                        listener.invoke(_network)
                    }
                }
            }
            holder.bind(_network)
        }
    }

    fun setClickListener(listener: WeakReference<(WifiNetworkDto) -> Unit>) {
        this.clickListenerRef = listener
    }

    fun getClickListener() = this.clickListenerRef
}
