package com.brirevik.spire.di2

import android.content.Context
import androidx.lifecycle.LiveData
import com.brirevik.spire.ble.scan.BluetoothConnectionAndPairingManager
import com.brirevik.spire.ble.scan.BluetoothScanManager
import com.brirevik.spire.connection.manager.BluetoothPairingWorkflowController
import com.brirevik.spire.connection.manager.LocationSettingsChecker
import com.brirevik.spire.connection.manager.PairingAndConnectionManager
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.o.cache.RegistrationManager
import com.brirevik.spire.prefs.AppSettings
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SpireRemoteConnectionHandler
import com.brirevik.spire.remote.SpireRemoteServiceManager
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.remote.devices.SpireDeviceStore

/**
 * Plain factory functions for connection services; each call constructs a new instance rather than
 * reusing one.
 */
object ServiceModule {

    // BLE
    fun provideBluetoothPairingWorkflowController(
        bluetoothConnectionAndPairingManager: BluetoothConnectionAndPairingManager,
        bluetoothScanManager: BluetoothScanManager
    ): BluetoothPairingWorkflowController {
        return BluetoothPairingWorkflowController(
            bluetoothConnectionAndPairingManager, bluetoothScanManager
        )
    }


    /**
     * Returns a LocationSettingsChecker built from the given context.
     */
    fun provideBluetoothDeviceHelper(context: Context): LocationSettingsChecker {
        return LocationSettingsChecker(
            context
        )
    }


    /**
     * Arguments go to the PairingAndConnectionManager constructor in the order declared here, so
     * any reordering must keep both sides aligned.
     */
    fun provideSpireRemoteDeviceController(
        spireRemoteServiceManager: SpireRemoteServiceManager,
        configRepository: AppSettings,
        spireDevicesRepository: SpireDeviceStore,
        registrationState: LiveData<RegistrationManager.State>,
        spireSubscriptionHandler: SpireSubscriptionHandler,
        spireRemoteConnectionModel: ConnectionStatus,
        spireRemoteConnectionHandler: SpireRemoteConnectionHandler,
        commandClient: RemoteRequests,
        analyticsManager: AnalyticsManager,
        bluetoothPairingWorkflowController: BluetoothPairingWorkflowController,
        bluetoothConnectionAndPairingManager: BluetoothConnectionAndPairingManager
    ): PairingAndConnectionManager {
        // registrationState is typed as LiveData, so the manager can observe registration state
        // but cannot set it.
        return PairingAndConnectionManager(
            spireRemoteServiceManager,
            configRepository,
            spireDevicesRepository,
            registrationState,
            spireSubscriptionHandler,
            spireRemoteConnectionModel,
            spireRemoteConnectionHandler,
            commandClient,
            analyticsManager,
            bluetoothPairingWorkflowController,
            bluetoothConnectionAndPairingManager
        )
    }

}
