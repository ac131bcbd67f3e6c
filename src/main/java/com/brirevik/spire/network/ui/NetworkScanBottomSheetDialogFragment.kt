/*
 * Holds a scan-results list whose visible part is chosen by showContent: the spinner, the list or
 * the empty text. A private RecyclerView adapter draws each result with a bar-count icon and
 * routes taps to onNetworkClick. The sheet can receive content before its view exists;
 * onViewCreated applies whatever is pending.
 */
package com.brirevik.spire.network.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R
import com.brirevik.spire.common.extensions.hide
import com.brirevik.spire.common.extensions.show
import com.brirevik.spire.network.connection.WifiScanner
import com.brirevik.spire.pairing.ui.ConnectViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet listing the Wi-Fi networks found by a network scan (e.g. the Spire devices'
 * networks on the connect screen). It shows [Content.Searching] until [showContent] gives it
 * [Content.Results]; picking a network hands it to [viewModel]. Subclasses decide what Cancel
 * does.
 */
open class NetworkScanBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Both cases put their header into the same text view; only Results carries networks.
     */
    sealed class Content(open val header: String) {
        data class Searching(override val header: String) : Content(header)
        data class Results(override val header: String, val scanResults: List<WifiScanner.NetworkScanResult>) : Content(header)
    }

    /** Set by the screen that shows the sheet; receives the chosen network. */
    var viewModel: ConnectViewModel? = null

    /** Content given before the view exists is shown once it is created. */
    private var pendingContent: Content? = null

    /**
     * Created with the fragment rather than the view, so it keeps the last results across view
     * recreation; onViewCreated attaches it to each new list.
     */
    private val adapter = ScanResultAdapter { onNetworkClick(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_network_scan, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.network_scan_list).apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified this is needed because, inside apply, the name adapter refers to the
            // RecyclerView's own property.
            adapter = this@NetworkScanBottomSheetDialogFragment.adapter
            addItemDecoration(WifiDividerDecoration(context))
        }
        view.findViewById<Button>(R.id.network_scan_cancel_button).setOnClickListener { onCancelClick() }
        // Replays content given before the view existed; showContent then clears pendingContent.
        pendingContent?.let { showContent(it) }
    }

    fun showContent(content: Content) {
        val root = view
        // With no view yet, only the latest content is kept; an earlier pending one is
        // overwritten.
        if (root == null) {
            pendingContent = content
            return
        }
        // Cleared before drawing, so it is not applied a second time when a later view is created.
        pendingContent = null
        root.findViewById<TextView>(R.id.network_scan_header).text = content.header
        val progress = root.findViewById<ProgressBar>(R.id.network_scan_progress)
        val list = root.findViewById<RecyclerView>(R.id.network_scan_list)
        val empty = root.findViewById<TextView>(R.id.network_scan_empty_text)
        when (content) {
            is Content.Searching -> {
                progress.show()
                list.hide()
                empty.hide()
            }
            is Content.Results -> {
                progress.hide()
                adapter.update(content.scanResults)
                // An empty Results shows the empty text instead of a blank list; the adapter was
                // still updated, so no old rows remain.
                if (content.scanResults.isEmpty()) {
                    list.hide()
                    empty.show()
                } else {
                    empty.hide()
                    list.show()
                }
            }
        }
    }

    /** A network was picked: the view model connects to it and the sheet closes. */
    open fun onNetworkClick(scanResult: WifiScanner.NetworkScanResult) {
        viewModel?.onNetworkSelected(scanResult)
        // dismissAllowingStateLoss lets the sheet close even if the tap arrives after the
        // fragment's state was saved.
        dismissAllowingStateLoss()
    }

    open fun onCancelClick() {
        dismiss()
    }

    private class ScanResultAdapter(
        private val onClick: (WifiScanner.NetworkScanResult) -> Unit
    ) : RecyclerView.Adapter<ScanResultAdapter.Holder>() {

        private var results: List<WifiScanner.NetworkScanResult> = emptyList()

        fun update(newResults: List<WifiScanner.NetworkScanResult>) {
            // The whole list is replaced and redrawn without diffing, so every update rebinds
            // every row.
            results = newResults
            notifyDataSetChanged()
        }

        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.item_wifi_search_name)
            val icon: ImageView = itemView.findViewById(R.id.item_wifi_search_icon)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_wifi_search_network, parent, false)
        )

        override fun getItemCount() = results.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val result = results[position]
            holder.name.text = result.ssid
            holder.icon.setImageResource(signalIconRes(result))
            // A new listener is set on each bind, so a recycled row always reports the result it
            // now shows.
            holder.itemView.setOnClickListener { onClick(result) }
        }

        /** strength is WifiManager.calculateSignalLevel(level, 5): 0 to 4 bars. */
        private fun signalIconRes(result: WifiScanner.NetworkScanResult): Int =
            if (result.secured) {
                // Example: a secured network with strength 3 gets the three-bar lock icon.
                // Strength 0, or any value outside 1 to 4, gets the zero-bar icon without a lock,
                // the same as an open network.
                when (result.strength) {
                    1 -> R.drawable.ic_signal_wifi_1_bar_lock_24px
                    2 -> R.drawable.ic_signal_wifi_2_bar_lock_24px
                    3 -> R.drawable.ic_signal_wifi_3_bar_lock_24px
                    4 -> R.drawable.ic_signal_wifi_4_bar_lock_24px
                    else -> R.drawable.ic_signal_wifi_0_bar_24px
                }
            } else {
                // Open networks use the same bar counts, drawn without the lock.
                when (result.strength) {
                    1 -> R.drawable.ic_signal_wifi_1_bar_24px
                    2 -> R.drawable.ic_signal_wifi_2_bar_24px
                    3 -> R.drawable.ic_signal_wifi_3_bar_24px
                    4 -> R.drawable.ic_signal_wifi_4_bar_24px
                    else -> R.drawable.ic_signal_wifi_0_bar_24px
                }
            }
    }
}
