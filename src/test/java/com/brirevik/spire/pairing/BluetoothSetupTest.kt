package com.brirevik.spire.pairing

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import com.brirevik.spire.Host
import com.brirevik.spire.R
import com.brirevik.spire.ble.scan.BluetoothConnectionAndPairingManager
import com.brirevik.spire.ble.scan.BluetoothScanManager
import com.brirevik.spire.ble.scan.DeviceScanner
import com.brirevik.spire.connection.manager.BluetoothPairingWorkflowController
import com.brirevik.spire.connection.manager.LocationSettingsChecker
import com.brirevik.spire.connection.manager.PairingState
import com.brirevik.spire.di.AppModule
import com.brirevik.spire.network.connection.DeviceWifiScanAndConnectionManager
import com.brirevik.spire.network.data.DeviceWifiNetworkCredentials
import com.brirevik.spire.network.data.WifiNetworkDto
import com.brirevik.spire.network.data.WifiScanState
import com.brirevik.spire.prefs.AppSettings
import com.polidea.rxandroidble2.RxBleClient
import device.BleStandInDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.coroutines.CoroutineContext

/**
 * A new device is set up over Bluetooth LE through the app's own classes, joined as BluetoothModule
 * joins them (RxBleClient -> DeviceScanner -> BluetoothScanManager -> BluetoothPairingWorkflowController,
 * BluetoothConnectionAndPairingManager), against the stand-in device's Bluetooth face.
 */
@RunWith(RobolectricTestRunner::class)
class BluetoothSetupTest {

    private val app = RuntimeEnvironment.getApplication()
    private var device: BleStandInDevice? = null
    private lateinit var connection: BluetoothConnectionAndPairingManager
    private lateinit var workflow: BluetoothPairingWorkflowController
    private lateinit var scanner: DeviceScanner

    @Before
    fun phone() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        Host.phone(app)
        val client = RxBleClient.create(app)
        val moshi = AppModule.provideMoshi()
        val settings = AppSettings(app, app.getSharedPreferences(app.getString(R.string.app_name), 0), moshi)
        connection = BluetoothConnectionAndPairingManager(client, settings, moshi)
        scanner = DeviceScanner(client)
        workflow = BluetoothPairingWorkflowController(connection, BluetoothScanManager(app, scanner, LocationSettingsChecker(app)))
    }

    @After
    fun stop() {
        device?.stop()
    }

    /**
     * Scans as ConnectActivity starts it; the workflow's state once the scan has ended. The scan's timer
     * publishes its result on its own thread before it stops the scanner there; a user starts the next scan
     * from the screen well after that, so this returns once the scanner has stopped too.
     */
    private fun scan(): PairingState {
        workflow.startPairing()
        Host.waitFor(15.0) { (workflow.state.value is PairingState.ReadyToPair || workflow.state.value == PairingState.Idle) &&
            scanner.state.value == DeviceScanner.ScanState.Idle }
        return workflow.state.value
    }

    /** Finds the device and pairs with it (no verification pending); returns the Bluetooth link. */
    private fun paired(options: BleStandInDevice.Options = BleStandInDevice.Options().apply { requireVerification = false }) {
        device = BleStandInDevice.start(options)
        scan()
        assertTrue(run(Dispatchers.Default) { workflow.pairWithBluetoothDevice() })
    }

    /**
     * Runs [block] where the app runs it, the main looper turning meanwhile: pairing on GlobalScope as
     * PairingAndConnectionManager does, the device's Wi-Fi search and join on the main thread as their
     * view models' viewModelScope does (PagedCharacteristicController subscribes before it writes there).
     */
    private fun <T> run(context: CoroutineContext = Dispatchers.Main, block: suspend () -> T): T {
        val result = GlobalScope.async(context) { block() }
        assertTrue(Host.waitFor(20.0) { result.isCompleted })
        return runBlocking { result.await() }
    }

    /** The app has subscribed to the device's notifications by then. */
    private fun settle() = Host.waitFor(0.5) { false }

    @Test
    fun theScanFindsTheDeviceAndTimesOutWhenThereIsNone() {
        val found = scan()
        assertEquals(PairingState.Idle, found)

        device = BleStandInDevice.start()
        val state = scan()
        assertTrue(state is PairingState.ReadyToPair)
        assertEquals(device!!.macAddress(), (state as PairingState.ReadyToPair).bluetoothDeviceInfo.macAddress)
    }

    @Test
    fun physicalVerificationPassesWhenTheButtonIsPressedAndFailsWhenRefused() {
        device = BleStandInDevice.start()
        scan()
        val pairing = GlobalScope.async { workflow.pairWithBluetoothDevice() }
        assertTrue(Host.waitFor(20.0) { workflow.state.value == PairingState.Timeout })

        settle()
        device!!.refuseVerification()
        assertTrue(Host.waitFor(10.0) { workflow.state.value == PairingState.Connecting })

        workflow.retryPhysicalVerification()
        assertTrue(Host.waitFor(10.0) { workflow.state.value == PairingState.Timeout })
        settle()
        device!!.pressButton()
        assertTrue(Host.waitFor(10.0) { pairing.isCompleted })
        assertTrue(runBlocking { pairing.await() })
        val paired = workflow.state.value as PairingState.PhysicallyVerifiedAndPaired
        assertEquals(String(device!!.value(BleStandInDevice.SERIAL_NUMBER)), paired.pairingInfo.serialNumber)
    }

    @Test
    fun theWifiListIsReadAcrossPages() {
        val options = BleStandInDevice.Options().apply { requireVerification = false; pageSize = 40 }
        paired(options)

        val result = run { DeviceWifiScanAndConnectionManager(connection).startScanningForNetworksOnDevice() }

        val names = (result as WifiScanState.WifiNetworksFound).networks.map { it.networkInfo.ssid }
        assertEquals(options.networks.map { it.ssid }.sorted(), names.sorted())
    }

    @Test
    fun aWrongPasswordIsReported() {
        paired()
        val home = (run { DeviceWifiScanAndConnectionManager(connection).startScanningForNetworksOnDevice() }
            as WifiScanState.WifiNetworksFound).networks.first { it.networkInfo.ssid == "StandIn Home" }

        assertFalse(join(home, "not-the-password"))
        assertEquals("", device!!.connectedSsid())
        assertTrue(join(home, "standin-home"))
        assertEquals("StandIn Home", device!!.connectedSsid())
    }

    private fun join(network: WifiNetworkDto, password: String) =
        run { connection.joinNetwork(DeviceWifiNetworkCredentials(network, password)) }
}
