/*
 * Dagger module that provides the BLE client, device scanner, scan manager and
 * connection-and-pairing manager, each cached as a singleton. RxBleClient is created from the
 * Context and shared by the scanner and the pairing manager, and the scanner feeds the scan
 * manager, so Dagger builds the client first, then the scanner.
 */
package com.brirevik.spire.bluetooth.di

import android.content.Context

import com.brirevik.spire.ble.scan.BluetoothConnectionAndPairingManager
import com.brirevik.spire.ble.scan.BluetoothScanManager
import com.brirevik.spire.ble.scan.DeviceScanner
import com.brirevik.spire.connection.manager.LocationSettingsChecker
import com.brirevik.spire.prefs.AppSettings

import com.squareup.moshi.Moshi

import com.polidea.rxandroidble2.RxBleClient

import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object BluetoothModule {
    /**
     * Hands the shared client, app settings and Moshi to the pairing manager.
     */
    @Provides
    @Singleton
    fun provideBluetoothRepository(
        rxBleClient: RxBleClient,
        configRepository: AppSettings,
        moshi: Moshi
    ): BluetoothConnectionAndPairingManager = BluetoothConnectionAndPairingManager(
        rxBleClient = rxBleClient,
        configRepository = configRepository,
        moshi = moshi
    )

    /**
     * Combines context, scanner and location settings checks into the scan manager.
     */
    @Provides
    @Singleton
    fun provideBluetoothDeviceManager(
        context: Context,
        bluetoothScanner: DeviceScanner,
        locationPermissionAndServicesManager: LocationSettingsChecker
    ): BluetoothScanManager = BluetoothScanManager(
            context = context,
            bluetoothScanner = bluetoothScanner,
            locationPermissionAndServicesManager = locationPermissionAndServicesManager
    )

    @Provides
    @Singleton
    fun provideBluetoothScanner(
            rxBleClient: RxBleClient
    ): DeviceScanner = DeviceScanner(
            rxBleClient = rxBleClient
    )

    /**
     * The only provider that creates an RxBleClient; every consumer here receives this same
     * instance.
     */
    @Provides
    @Singleton
    fun provideRxBleClient(context: Context): RxBleClient = RxBleClient.create(context)
}
