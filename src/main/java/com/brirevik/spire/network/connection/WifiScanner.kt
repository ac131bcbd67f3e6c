/*
 * Runs a Wi-Fi scan once location permission and services are confirmed, and publishes its
 * progress as ScanState through LiveData. startScanManager subscribes to the location checker;
 * settingsReady leads to startScan, which attaches the scan outcome source to a MediatorLiveData,
 * takes a Wi-Fi lock, asks WifiManager to scan and starts a timeout. A successful outcome keeps
 * only the strongest access point per SSID, drops blank names, sorts by strength and posts
 * ResultsAvailable. Cancellation, timeout and a refused scan request all end in stopScan, which
 * stops the timer, detaches the source, posts the final state and releases the lock.
 */
package com.brirevik.spire.network.connection

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.brirevik.spire.common.extensions.LambdaObserver
import com.brirevik.spire.common.extensions.asLiveData
import com.brirevik.spire.common.utils.CountdownTimer
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.connection.manager.LocationSettingsChecker
import com.brirevik.spire.network.data.WifiConnectionRequest
import com.brirevik.spire.network.data.WifiScanReceiver
import com.brirevik.spire.network.util.getSecurity
import com.brirevik.spire.common.network.SpireDeviceSsidMatcher
import com.brirevik.spire.common.network.WifiLockHolder
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

class WifiScanner(
        context: Context,
        private val wifiManager: WifiManager,
        private val wifiLockUtils: WifiLockHolder,
        private val locationPermissionAndServicesManager: LocationSettingsChecker,
        private val scanResultsLiveData: LiveData<WifiScanReceiver.ScanOutcome> = WifiScanReceiver(context)) {

    sealed class ScanState {
        object Stopped : ScanState()
        object Scanning : ScanState()
        object NoResults : ScanState()
        data class ResultsAvailable(val results: List<NetworkScanResult>) : ScanState()
        object TimedOut : ScanState()
    }

    /**
     * A MediatorLiveData, so the scan outcome source can be attached only while a scan runs and
     * removed again in stopScan.
     */
    private val mutableState = MediatorLiveData<ScanState>()
    val state: LiveData<ScanState> = mutableState.asLiveData()

    /**
     * Holds the timeout for the current scan; it is replaced on every scan that starts.
     */
    private var scanTimer: CountdownTimer? = null

    /**
     * Holds the location checker subscriptions; cancelScan disposes them and sets this to null.
     */
    private var subscriptions: CompositeDisposable? = null

    /**
     * Instances compare by strength only, but data class equality also covers security and
     * password.
     */
    data class NetworkScanResult(
            val ssid: String,
            val strength: Int,
            private val security: String,
            private var password: String? = null
    ) : Comparable<NetworkScanResult> {
        /**
         * Any security string other than "Open" counts as secured.
         */
        val secured: Boolean = security != "Open"
        val hidden: Boolean = SpireDeviceSsidMatcher.isSpireDeviceSsid(ssid)

        /**
         * Signal level becomes a bucket from 0 to 4, so two access points a few dBm apart can
         * share a strength.
         */
        constructor(scanResult: ScanResult) : this(
                ssid = scanResult.SSID,
                strength = WifiManager.calculateSignalLevel(scanResult.level, 5),
                security = scanResult.getSecurity()
        )

        /**
         * Ascending order, so sort() places the weakest network first and the strongest last.
         */
        override fun compareTo(other: NetworkScanResult): Int = strength.compareTo(other.strength)

        /**
         * A null or empty candidate never matches, even when this ssid is empty.
         */
        fun matchesSsid(possibleSsid: String?): Boolean = !possibleSsid.isNullOrEmpty() && ssid == possibleSsid

        fun toConnectionRequest() : WifiConnectionRequest = WifiConnectionRequest(ssid, security, password)
    }

    /**
     * When the countdown finishes, onScanTimeout ends the scan with TimedOut.
     */
    private fun createScanTimer(durationMs: Long) = CountdownTimer(durationMs, onFinish = { onScanTimeout() })

    /** This will get the results from the last successful scan */
    private fun readScanResults() {
        // Cancelling first stops the timer and removes the outcome source, so only one successful
        // outcome is read per scan; it also drops the location subscriptions.
        cancelScan()
        if (wifiManager.scanResults.size != 0) {
            publishScanResults(wifiManager.scanResults)
        } else {
            mutableState.postValue(ScanState.NoResults)
        }
    }

    private fun publishScanResults(networks: List<ScanResult>) {
        Timber.d("Handling scan results: $networks")
        // For two entries named Home at -70 and -50 dBm, the -50 entry wins, since -70 > -50 is
        // false; on equal levels the later entry replaces the earlier.
        val strongestResultsByName = HashMap<String, ScanResult>().apply {
            networks.forEach { result ->
                val existingNetwork = get(result.SSID)
                if (existingNetwork == null) {
                    // Never seen before, add it
                    this[result.SSID] = result
                } else {
                    if (existingNetwork.level > result.level) {
                        // The one we already have is stronger, keep it
                        this[existingNetwork.SSID] = existingNetwork
                    } else {
                        // The new one is at least as strong, replace the old one
                        this[existingNetwork.SSID] = result
                    }
                }
            }
        }
        val networkScanResults = ArrayList<NetworkScanResult>().apply {
            strongestResultsByName.values.forEach { result ->
                // Skip networks without a name
                val ssid = result.SSID
                // Blank SSIDs are removed only after deduplication, so all unnamed access points
                // first collapse into one entry.
                if (ssid.isNotBlank()) {
                    add(NetworkScanResult(result))
                }
            }
        }.apply { sort() }

        Timber.d("Sorted results $networkScanResults")
        mutableState.postValue(ScanState.ResultsAvailable(networkScanResults))
    }

    fun startScanManager(durationMs: Long) {
        Timber.d("Start scan manager")

        // Watch location checker for results
        subscriptions?.dispose()
        // Disposing the previous set first keeps repeated calls from stacking subscriptions and
        // starting duplicate scans.
        subscriptions = CompositeDisposable().apply {
            // Once we know we can scan, start it
            add(locationPermissionAndServicesManager.settingsReady.subscribe({
                Timber.d("Location permission and services enabled - starting scan")
                startScan(durationMs)
            }))

            // Oops, no location permission means we can't scan
            add(locationPermissionAndServicesManager.permissionRequests.subscribe({
                Timber.d("Location permission not allowed - not scanning")
                cancelScan()
            }))

            // Sigh, location services not enabled means we can't scan either
            add(locationPermissionAndServicesManager.resolutions.subscribe({
                Timber.d("Location services not enabled - not scanning")
                cancelScan()
            }))
        }

        // Kick off the checker to get results
        locationPermissionAndServicesManager.startCheck()
    }

    fun startScan(durationMs: Long) {
        Timber.d("Start scan, but first stop it if it's running")
        // cancelScan also disposes the location subscriptions, so later location events are
        // ignored until startScanManager runs again.
        cancelScan()

        // Start observing scan results
        try {
            // MediatorLiveData.addSource throws if the source is already attached with another
            // observer; the catch logs it and the scan still goes ahead.
            mutableState.addSource(scanResultsLiveData, LambdaObserver<WifiScanReceiver.ScanOutcome> { scanResult ->
                if (scanResult == WifiScanReceiver.ScanOutcome.ScanSucceeded) {
                    readScanResults() // Updates mutableState itself
                } else if (scanResult == WifiScanReceiver.ScanOutcome.ScanOutcomeFailed) {
                    Timber.w("Scan failed. Setting no results available.")
                    // The source stays attached here, so a later success outcome for the same scan
                    // can still publish results.
                    mutableState.postValue(ScanState.NoResults)
                }
            })
        } catch (e: Exception) {
            zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
        }
        // Posted after cancelScan has posted Stopped, so observers see Scanning as the newer
        // value.
        mutableState.postValue(ScanState.Scanning)

        // The lock is held until stopScan releases it.
        wifiLockUtils.acquireLock()

        // A false return ends the scan at once with NoResults, without starting a timer.
        if (!wifiManager.startScan()) {
            // Usually means we're throttled
            Timber.w("Could not start scanning, throttled?")
            stopScan(ScanState.NoResults)
        } else {
            if (scanTimer?.isRunning == true) {
                Timber.w("Requested new scan while one was already in progress. Stopping in-progress one.")
                scanTimer?.stop()
            }

            // Set a timeout in case the callback never gets hit
            scanTimer = createScanTimer(durationMs)
            // If no outcome arrives within durationMs, the timer ends the scan with TimedOut.
            scanTimer?.start()
            Timber.d("Started scanning - will timeout after 60000 MS")
        }
    }

    /**
     * This is where scans end; it is safe to call when no scan is running because the timer call
     * is null-safe.
     */
    private fun stopScan(newScanState: ScanState) {
        Timber.d("Stopping and setting state to $newScanState")
        scanTimer?.stop()

        // Stop listening to scan results
        mutableState.removeSource(scanResultsLiveData)

        mutableState.postValue(newScanState)

        wifiLockUtils.releaseLock()
    }

    private fun onScanTimeout() {
        Timber.d("Timed out after waiting 60000 MS for Wifi network scan results")
        stopScan(ScanState.TimedOut)
    }

    /**
     * Posts Stopped and drops the location subscriptions, so a later scan needs startScanManager
     * or a direct startScan call.
     */
    fun cancelScan() {
        stopScan(ScanState.Stopped)
        subscriptions?.dispose()
        subscriptions = null
    }
}
