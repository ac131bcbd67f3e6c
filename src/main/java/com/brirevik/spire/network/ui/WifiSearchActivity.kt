/*
 * Screen that searches for Wi-Fi networks and lets the user pick one. onStart asks the
 * ConnectionStatus view model to search unless results are already held. The view model's
 * searchState LiveData then drives the UI: the ViewFlipper shows the status page (child 0) while
 * searching or when nothing was found, and the list page (child 1) for results. A row tap reaches
 * connectDeviceToNetwork through the adapter's weakly held listener. That method records the
 * chosen network on the view model before opening the password screen or ConnectActivity.
 */
package com.brirevik.spire.network.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R
import com.brirevik.spire.common.extensions.hide
import com.brirevik.spire.common.extensions.show
import com.brirevik.spire.common.ui.BaseViewModelActivity
import com.brirevik.spire.common.utils.AlertDialogs
import com.brirevik.spire.connection.ui.ConnectActivity
import com.brirevik.spire.network.data.WifiNetworkDto
import com.brirevik.spire.network.ui.WifiSearchState.ErrorState
import com.brirevik.spire.network.ui.WifiSearchState.ExitState
import com.brirevik.spire.network.ui.WifiSearchState.NoneFoundState
import com.brirevik.spire.network.ui.WifiSearchState.ResultsState
import com.brirevik.spire.network.ui.WifiSearchState.SearchingState
import com.brirevik.spire.network.viewmodel.ConnectionStatus
import java.lang.ref.WeakReference
import timber.log.Timber

class WifiSearchActivity : BaseViewModelActivity<ConnectionStatus>() {

    override val viewModelClassToken: Class<ConnectionStatus>
        get() = ConnectionStatus::class.java

    companion object {
        fun start(context: Context) = context.startActivity(
            Intent(context, WifiSearchActivity::class.java)
        )

        /**
         * FLAG_ACTIVITY_REORDER_TO_FRONT brings an instance already in the task to the front
         * instead of creating a new one, so its current list survives.
         */
        fun launchToFront(context: Context) = context.startActivity(
            Intent(context, WifiSearchActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT }
        )
    }

    /**
     * A secured network needs a password, so the password screen gets the SSID and the same signal
     * icon resource the row showed. An open network goes straight to ConnectActivity, which is
     * reordered to the front if it is already running.
     */
    private fun connectDeviceToNetwork(networkDto: WifiNetworkDto) {
        if (networkDto.isSecured) {
            viewModel.selectSecuredNetwork(networkDto)
            DeviceWifiPasswordActivity.start(this, networkDto.networkInfo.ssid, WifiSignalIcons.signalIconRes(networkDto))
        } else {
            viewModel.selectOpenNetwork(networkDto)
            val intent = Intent(this, ConnectActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
        }
    }

    /**
     * This runs each time results arrive. The itemDecorationCount check stops a second divider
     * from stacking on later results, while the layout manager and adapter are simply reassigned.
     */
    private fun populateNetworkList(networkList: List<WifiNetworkDto>) {
        wifiListAdapter.updateNetworks(networkList)
        findViewById<RecyclerView>(R.id.choose_wifi_network_list).apply {
            layoutManager = wifiListLayoutManager
            adapter = wifiListAdapter
            if (itemDecorationCount == 0) {
                addItemDecoration(WifiDividerDecoration(this@WifiSearchActivity))
            }
        }
        findViewById<ViewFlipper>(R.id.choose_wifi_flipper).displayedChild = 1
    }

    private val wifiListAdapter = WifiNetworkAdapter()
    private val wifiListLayoutManager = LinearLayoutManager(this)

    // Held here so the adapter's weak reference to it stays valid while the activity lives.
    private val networkClickListener: (WifiNetworkDto) -> Unit = this::connectDeviceToNetwork

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("WifiSearchActivity onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_search)

        // Observing with the activity as lifecycle owner means the callback runs only while the
        // activity is active, and it receives the current value again when observation resumes.
        viewModel.searchState().observe(this, Observer<WifiSearchState> { state ->

            when(state) {
                is SearchingState -> {
                    findViewById<ViewFlipper>(R.id.choose_wifi_flipper).apply {
                        displayedChild = 0
                    }
                    findViewById<ProgressBar>(R.id.choose_wifi_search_progress).show()
                    findViewById<TextView>(R.id.choose_wifi_status_text).text =
                        getString(R.string.wifi_search_searching)
                }
                is ResultsState -> populateNetworkList(state.networks)
                is NoneFoundState -> {
                    findViewById<ViewFlipper>(R.id.choose_wifi_flipper).displayedChild = 0
                    findViewById<ProgressBar>(R.id.choose_wifi_search_progress).hide()
                    findViewById<TextView>(R.id.choose_wifi_status_text).text =
                        getString(R.string.wifi_search_none_found)
                }
                is ErrorState -> {
                    // The dialog's action calls startSearch, so dismissing it through that action
                    // retries the scan.
                    AlertDialogs.createMessageDialog(
                        this,
                        R.string.wifi_search_error_whoops,
                        R.string.wifi_search_error_message) {
                        viewModel.startSearch()
                    }.show()
                }
                is ExitState -> {
                    // This does the same as the cancel button: stop the search, then close the
                    // screen.
                    viewModel.stopSearch()
                    finish()
                }
            }

            // Row taps have no listener until the first state is delivered, and the listener is
            // set again on every later state. The weak reference stays valid because it points at
            // the networkClickListener field.
            wifiListAdapter.setClickListener(WeakReference(networkClickListener))

            // The cancel handler is also reattached on each state; each time it replaces the
            // previous one.
            findViewById<Button>(R.id.choose_wifi_cancel_button).apply {
                setOnClickListener {
                    viewModel.stopSearch()
                    finish()
                }
            }
        })
    }

    override fun onStart() {
        Timber.d("onStart")
        super.onStart()
        // Returning from the password screen with ResultsState still held keeps the list without a
        // new scan. Any other value, including null before the first emission, starts a search.
        if (viewModel.searchState().value !is ResultsState) {
            viewModel.startSearch()
        }
    }
}
