/*
 * Keeps one BLE link to a device and drives pairing and Wi-Fi setup over it. pairDevice looks up
 * the device by MAC address and connects with retries. The other operations then read, write and
 * observe characteristics on that stored connection, and RxJava Singles and Observables are
 * awaited from coroutines. The device, connection, cached pairing information and
 * physical-verification flag are shared fields: pairDevice sets them, the getters fill the caches
 * lazily, and disconnect clears them all together. Most operations return a fallback value such as
 * false, null, Idle or Disconnected when no connection is stored.
 */
package com.brirevik.spire.ble.scan

import com.brirevik.spire.ble.model.ConnectionState
import com.brirevik.spire.ble.uuid.ScanStatusKey
import com.brirevik.spire.ble.uuid.VerificationStateKey
import com.brirevik.spire.common.extensions.toBoolean
import com.brirevik.spire.common.extensions.safeOffer
import com.brirevik.spire.common.utils.zerror
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.helpers.ValueInterpreter
import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.rx2.awaitFirstOrNull
import com.brirevik.spire.bluetooth.controller.PagedCharacteristicController
import com.brirevik.spire.bluetooth.controller.ReadResult
import com.brirevik.spire.ble.model.BluetoothDeviceInfo
import com.brirevik.spire.ble.model.PairingInformation
import com.brirevik.spire.ble.model.ScanState
import com.brirevik.spire.bluetooth.utils.BluetoothUtils
import com.brirevik.spire.ble.uuid.ConnectionModeKey
import com.brirevik.spire.ble.uuid.JoinNetworkKey
import com.brirevik.spire.ble.uuid.PassphraseKey
import com.brirevik.spire.ble.uuid.SerialNumberKey
import com.brirevik.spire.bluetooth.uuid.ApiVersionCharacteristic
import com.brirevik.spire.bluetooth.uuid.AppVersionCharacteristic
import com.brirevik.spire.bluetooth.uuid.ClientIdCharacteristic
import com.brirevik.spire.bluetooth.uuid.ConnectedNetworkSsidCharacteristic
import com.brirevik.spire.bluetooth.uuid.DeviceIdCharacteristic
import com.brirevik.spire.bluetooth.uuid.DeviceNameCharacteristic
import com.brirevik.spire.bluetooth.uuid.FirmwareVersionCharacteristic
import com.brirevik.spire.bluetooth.uuid.NeedsPhysicalVerificationCharacteristic
import com.brirevik.spire.bluetooth.uuid.NetworkNameCharacteristic
import com.brirevik.spire.bluetooth.uuid.WifiConnectionFailedCharacteristic
import com.brirevik.spire.bluetooth.uuid.WifiNetworkListDataCharacteristic
import com.brirevik.spire.bluetooth.uuid.WifiNetworkListPageCharacteristic
import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.common.utils.CompletableChain
import com.brirevik.spire.connection.manager.SpireDeviceConnection
import com.brirevik.spire.prefs.AppSettings
import com.brirevik.spire.network.data.DeviceWifiNetworkCredentials
import com.brirevik.spire.network.data.WifiNetworkDto
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleDevice
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.plusAssign
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.rx2.awaitLast
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Handles connection state and pairing state for BLE devices.
 */
class BluetoothConnectionAndPairingManager(
    private val rxBleClient: RxBleClient,
    private val configRepository: AppSettings,
    private val moshi: Moshi
) : SpireDeviceConnection {


    /**
     * Dispatcher used only while waiting for the physical-verification notification.
     */
    private var dispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * Holds the establishConnection subscription. The BLE link stays open while it is undisposed,
     * and disconnect disposes it to close the link.
     */
    private var connectionSubscription: CompositeDisposable? = null
    /**
     * Set by pairDevice and cleared by disconnect. isConnected compares this device's state with
     * CONNECTED.
     */
    private var bleDevice: RxBleDevice? = null
    /**
     * Null until pairDevice connects successfully. Every operation that talks to the device starts
     * by checking this.
     */
    private var bleConnection: RxBleConnection? = null
    /**
     * Cache filled by getPairingInfo. Null means it has not been read yet or the last read failed,
     * so the next call reads again.
     */
    private var pairingInfo: PairingInformation? = null
    /**
     * Cache for isDeviceReady. Only a true value short-circuits later calls; a false result is
     * checked again next time.
     */
    private var physicalVerified: Boolean = false

    /**
     * Turns the first outcome of establishConnection into a suspend result: the connection on
     * success, or null on an error before any connection.
     */
    private suspend fun connectToDevice(bleDevice: RxBleDevice): RxBleConnection? = suspendCoroutine { continuation ->
        // The continuation may only be resumed once, whichever callback comes first
        var resumed = false
        val disposables = CompositeDisposable()
        // The subscription is not disposed here, because disposing it would close the link; it is
        // handed to connectionSubscription instead.
        disposables += bleDevice.establishConnection(false).subscribe(
            { connection ->
                if (!resumed) {
                    resumed = true
                    continuation.resume(connection)
                }
            }, {
                // Once resumed is set, a later error on this stream is ignored, so a link that
                // drops after connecting does not resume a second time.
                if (!resumed) {
                    resumed = true
                    continuation.resume(null)
                }
            }
        )
        // Stored before the callback resumes, so disconnect can dispose an attempt that is still
        // pending.
        connectionSubscription = disposables
    }

    @Suppress("MagicNumber")
    private suspend fun establishConnectionWithRetries(bleDevice: RxBleDevice): RxBleConnection? {
        var bleConnection: RxBleConnection? = null
        var retriesLeft = 3
        while (bleConnection == null && retriesLeft > 0) {
            Timber.d("Attempting Bluetooth connection to $bleDevice - retries left = $retriesLeft")
            bleConnection = connectToDevice(bleDevice)
            if (bleConnection != null) {
                return bleConnection
            }
            delay(500L)
            retriesLeft--
        }
        return bleConnection
    }

    /**
     * Suspends until the device sends its first NeedsPhysicalVerification notification, then reads
     * the characteristic and returns true when it reports that no verification is needed. If the
     * wait is cancelled, a read is done under NonCancellable before carrying on.
     */
    internal suspend fun waitForPhysicalVerificationNotification(connection: RxBleConnection): Boolean {
        try {
            withContext(dispatcher) {
                BluetoothUtils.setupNotification<Boolean>(connection, NeedsPhysicalVerificationCharacteristic).awaitFirst()
            }
        } catch (e: CancellationException) {
            withContext(NonCancellable) {
                BluetoothUtils.readCharacteristic<Boolean>(connection, NeedsPhysicalVerificationCharacteristic).await()
            }
        }
        Timber.d("Checking if Bluetooth physical verification is needed")
        // The value read here, not the notification payload, decides the result.
        val physicalVerificationNeeded = readPhysicalVerificationResult(connection).await()
        return !physicalVerificationNeeded
    }

    /**
     * Asks the device to scan for Wi-Fi networks and waits until it shows results (Connecting);
     * Disconnected without a Bluetooth connection.
     */
    override suspend fun requestWifiScan(): ConnectionState {
        // Without a stored connection, the result is Disconnected and no request reaches the
        // device.
        val connection = bleConnection ?: run {
            zerror("Bluetooth is disconnected")
            return ConnectionState.Disconnected
        }
        return connection.scanForWifiNetworks()
    }

    override suspend fun pairDevice(bluetoothDeviceInfo: BluetoothDeviceInfo): Boolean {
        // Reuses the current link only when it is live and to the same MAC address. Otherwise the
        // old link and all cached state are dropped first.
        if (isConnected() && bleDevice?.macAddress == bluetoothDeviceInfo.macAddress) {
            return true
        }
        disconnect()
        val bleDevice = try {
            // A lookup that throws UnsupportedOperationException ends pairing with false before
            // any state is stored.
            rxBleClient.getBleDevice(bluetoothDeviceInfo.macAddress)
        } catch (e: UnsupportedOperationException) {
            zerror("Cannot get Bluetooth device - unsupported operation")
            return false
        }
        this.bleDevice = bleDevice
        // Null after three failed attempts. The method then returns false, and bleDevice stays set
        // with no connection.
        this.bleConnection = establishConnectionWithRetries(bleDevice)
        return this.bleConnection != null
    }

    /**
     * The device is already verified when it does not need physical verification; null when that
     * can't be told.
     */
    override suspend fun connect(): Boolean? = needsPhysicalVerification()?.not()

    /**
     * Returns null without a connection, else the device's answer. The app instance id is written
     * to ClientId before the read, and the sequential awaits keep that order.
     */
    private suspend fun needsPhysicalVerification(): Boolean? {
        val btConnection = bleConnection ?: run {
            zerror("Cannot check for physical verification without connecting first")
            return null
        }
        BluetoothUtils.writeCharacteristic(btConnection, ClientIdCharacteristic, configRepository.appInstanceId).await()
        return readPhysicalVerificationResult(btConnection).await()
    }

    override suspend fun readWifiNetworks(): ScanState {
        val connection = bleConnection ?: run {
            zerror("Bluetooth is disconnected")
            return ScanState.Idle
        }
        // The network list is read in pages through the page and data characteristics and returned
        // as one payload.
        val controller = PagedCharacteristicController(connection)
        val result = controller.startReading(WifiNetworkListPageCharacteristic, WifiNetworkListDataCharacteristic)
        // Empty gives Failed. An empty payload gives an empty list, unparseable JSON gives Failed,
        // and a parsed list is returned as is.
        return if (result is ReadResult.Empty) {
            ScanState.Failed
        } else {
            // The cast throws ClassCastException for any result other than Empty or Payload.
            val payload = (result as ReadResult.Payload).payload
            if (payload.isEmpty()) {
                ScanState.NetworksRetrieved(emptyList())
            } else {
                // Kotlin's String(ByteArray) decodes the bytes as UTF-8 before JSON parsing.
                val networks = parseWifiNetworkList(String(payload))
                when {
                    networks == null -> ScanState.Failed
                    networks.isEmpty() -> ScanState.NetworksRetrieved(emptyList())
                    else -> ScanState.NetworksRetrieved(networks)
                }
            }
        }
    }

    /**
     * Writing AccessPoint to ConnectionMode is the test: if the device accepts the write, the
     * result is true, and any error from it gives false.
     */
    override suspend fun isAuthenticated(): Boolean {
        val connection = bleConnection ?: run {
            zerror("Cannot communicate with device over BLE")
            return false
        }
        return try {
            BluetoothUtils.writeCharacteristic(
                connection,
                ConnectionModeKey,
                ConnectionModeKey.ConnectionMode.AccessPoint
            ).await()
            true
        } catch (e: Throwable) {
            Timber.e(e)
            false
        }
    }

    override suspend fun getPairingInfo(): PairingInformation? {
        // A cached value is returned without touching the link, even if the device has changed
        // since.
        if (pairingInfo != null) {
            Timber.d("Returning cached Bluetooth pairing information - $pairingInfo")
            return pairingInfo
        }
        val connection = bleConnection ?: run {
            zerror("Cannot get pairing information without connecting first")
            return null
        }
        val device = bleDevice ?: run {
            zerror("Cannot get pairing information without connecting first (device)")
            return null
        }
        // A failed read stores null, so the cache stays empty and the next call tries again.
        pairingInfo = try {
            readPairingInformation(connection, device).await()
        } catch (e: Throwable) {
            Timber.w(e, "Error getting pairing information via Bluetooth")
            null
        }
        Timber.d("Returning newly fetched Bluetooth pairing information - $pairingInfo")
        return pairingInfo
    }

    /**
     * Subscribes to two notifications, then writes the SSID, passphrase and infrastructure mode.
     * It suspends until the device reports either failure or the SSID it joined, and returns true
     * only when that SSID equals the requested one.
     */
    override suspend fun joinNetwork(networkInfo: DeviceWifiNetworkCredentials): Boolean {
        val connection = bleConnection ?: run {
            zerror("Cannot enter infrastructure mode without connecting first")
            return false
        }
        val disposables = CompositeDisposable()
        // The device reports the outcome of the join attempt through notifications
        val resultChannel = Channel<Boolean>(1)
        // Only a true failure flag counts. A notification error also yields false.
        disposables.add(
            BluetoothUtils.setupNotification<Boolean>(connection, WifiConnectionFailedCharacteristic)
                .filter { it }
                .subscribe({ resultChannel.safeOffer(false) }, { resultChannel.safeOffer(false) })
        )
        // Empty SSIDs are skipped. For example, if the device reports "Home" after being asked to
        // join "Office", the result is false.
        disposables.add(
            BluetoothUtils.setupNotification<String>(connection, ConnectedNetworkSsidCharacteristic)
                .filter { it.isNotEmpty() }
                .subscribe(
                    { resultChannel.safeOffer(it == networkInfo.networkDto.networkInfo.ssid) },
                    { resultChannel.safeOffer(false) }
                )
        )
        val joined = try {
            // The order is SSID, then passphrase (an empty string when the password is null), then
            // the mode switch that starts the join.
            CompletableChain.concatAll(
                BluetoothUtils.writeCharacteristic(connection, JoinNetworkKey, networkInfo.networkDto.networkInfo.ssid),
                BluetoothUtils.writeCharacteristic(connection, PassphraseKey, networkInfo.password ?: ""),
                BluetoothUtils.writeCharacteristic(
                    connection,
                    ConnectionModeKey,
                    ConnectionModeKey.ConnectionMode.InfrastructureMode
                )
            ).await()
            // Suspends until one of the notification subscriptions offers a value. The one-slot
            // buffer keeps a result that arrives before receive is reached.
            resultChannel.receive()
        } finally {
            // Runs on success and when a write or receive throws, so both notification
            // subscriptions are always released.
            disposables.dispose()
        }
        return joined
    }

    override fun isConnected(): Boolean {
        // False when no device is stored.
        return bleDevice?.connectionState == RxBleConnection.RxBleConnectionState.CONNECTED
    }

    override suspend fun isDeviceReady(): Boolean {
        if (physicalVerified) {
            Timber.d("Cached Bluetooth physical verification complete result found")
            return true
        }
        val connection = bleConnection ?: run {
            zerror("Cannot do physical verification without connecting first")
            return false
        }
        // A false result is stored too, but only true short-circuits the check at the start.
        physicalVerified = waitForPhysicalVerificationNotification(connection)
        Timber.d("New Bluetooth physical verification complete result - $physicalVerified")
        return physicalVerified
    }

    override suspend fun disconnect() {
        // Disposing the connection subscription closes the BLE link. The fields are then reset so
        // the next pairDevice starts fresh.
        connectionSubscription?.dispose()
        connectionSubscription = null
        bleDevice = null
        bleConnection = null
        pairingInfo = null
        physicalVerified = false
    }

    /**
     * Zips seven string reads into one Single, which fails if any read fails. DeviceInfoCombiner
     * builds the result from the seven values and the device.
     */
    fun readPairingInformation(rxBleConnection: RxBleConnection, rxBleDevice: RxBleDevice): Single<PairingInformation> {
        return Single.zip(
            BluetoothUtils.readCharacteristic<String>(rxBleConnection, SerialNumberKey),
            BluetoothUtils.readCharacteristic<String>(rxBleConnection, ApiVersionCharacteristic),
            BluetoothUtils.readCharacteristic<String>(rxBleConnection, DeviceNameCharacteristic),
            BluetoothUtils.readCharacteristic<String>(rxBleConnection, NetworkNameCharacteristic),
            BluetoothUtils.readCharacteristic<String>(rxBleConnection, AppVersionCharacteristic),
            BluetoothUtils.readCharacteristic<String>(rxBleConnection, FirmwareVersionCharacteristic),
            BluetoothUtils.readCharacteristic<String>(rxBleConnection, DeviceIdCharacteristic),
            DeviceInfoCombiner(rxBleDevice)
        )
    }

    /**
     * True means the device still needs physical verification, which is why callers negate it.
     */
    fun readPhysicalVerificationResult(connection: RxBleConnection): Single<Boolean> {
        return BluetoothUtils.readCharacteristic(connection, NeedsPhysicalVerificationCharacteristic)
    }

    private fun parseWifiNetworkList(listAsJson: String): List<WifiNetworkDto>? {
        // Moshi needs the parameterized List<WifiNetworkDto> type built at runtime, because the
        // generic argument is erased.
        val listType = Types.newParameterizedType(List::class.java, WifiNetworkDto::class.java)
        val adapter: JsonAdapter<List<WifiNetworkDto>> = moshi.adapter(listType)
        // A null from fromJsonSafely is logged and turned into null for the caller.
        return adapter.fromJsonSafely(listAsJson) ?: run {
            zerror("Network list parsed incorrectly")
            return null
        }
    }


    /**
     * Observes the scan status reported by the connected device.
     */
    private fun RxBleConnection.observeNotifications(): Observable<ScanStatusKey.ScanStatus> =
        BluetoothUtils.setupNotification<String>(this, ScanStatusKey)
            .map(PhysicalStatusParser)
            .filter(ShowingResultsFilter)

    /**
     * Asks the device to scan for Wi-Fi networks and maps the first reported scan status to a
     * [ConnectionState].
     */
    private suspend fun RxBleConnection.scanForWifiNetworks() = coroutineScope {
        // Started before the write is launched, and takes only the first status that passes
        // ShowingResultsFilter after PhysicalStatusParser.
        val stateDeferrable = async {
            val scanStatus = observeNotifications().awaitFirstOrNull()
            // Only ShowingResults maps to Connecting. Idle, Scanning, any other status, and null
            // when the stream ends without an item all map to Connected.
            when(scanStatus) {
                ScanStatusKey.ScanStatus.Idle -> {
                    ConnectionState.Connected
                }

                ScanStatusKey.ScanStatus.Scanning -> {
                    ConnectionState.Connected
                }

                ScanStatusKey.ScanStatus.ShowingResults -> {
                    ConnectionState.Connecting
                }

                else -> ConnectionState.Connected
            }
        }

        launch {
            // Writing Scanning to the scan status characteristic is the scan request itself.
            val requestSpireInstantContextWifiNetworkScan = BluetoothUtils.writeCharacteristic(this@scanForWifiNetworks, ScanStatusKey, ScanStatusKey.ScanStatus.Scanning)
            requestSpireInstantContextWifiNetworkScan.await()
        }

        // coroutineScope also waits for the write coroutine, so the state is returned only after
        // the request write has finished.
        stateDeferrable.await()
    }

    object ByteArrayToBooleanConverter : Function<ByteArray, Boolean?> {
        override fun apply(t: ByteArray): Boolean? = when (Boolean::class) {
            String::class -> ValueInterpreter.getStringValue(t, 0) as Boolean
            Boolean::class -> {
                // An empty array gives null with an error logged; otherwise only the first byte is
                // used.
                val byte = t.getOrNull(0)
                if (byte == null) {
                    zerror("Unexpected empty byte value")
                    null
                } else {
                    byte.toBoolean() as Boolean
                }
            }
            VerificationStateKey.VerificationState::class -> {
                val rawValue = ValueInterpreter.getStringValue(t, 0)
                VerificationStateKey.VerificationState.fromRawValue(rawValue) as Boolean
            }
            else -> {
                zerror("Conversion from byte array to ${Boolean::class} not yet implemented")
                null
            }
        }
    }
}
