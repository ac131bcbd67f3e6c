package com.brirevik.spire.network.di

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.brirevik.spire.common.network.FileDownloader
import com.brirevik.spire.common.network.NetworkRequestFactory
import com.brirevik.spire.common.network.NetworkStateChecker
import com.brirevik.spire.common.network.WifiLockHolder
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.connection.manager.LocationSettingsChecker
import com.brirevik.spire.ble.scan.BluetoothConnectionAndPairingManager
import com.brirevik.spire.network.connection.ConnectionProcessManager
import com.brirevik.spire.network.connection.DeviceWifiScanAndConnectionManager
import com.brirevik.spire.network.connection.DnsServiceDiscoveryHandler
import com.brirevik.spire.network.connection.InternetConnectionChecker
import com.brirevik.spire.network.connection.NetworkConnectionManager
import com.brirevik.spire.network.connection.NetworkConnector
import com.brirevik.spire.network.connection.WifiConnectionManager
import com.brirevik.spire.network.connection.WifiScanner
import com.brirevik.spire.network.data.connectivity.ConnectionSignals
import com.brirevik.spire.network.data.connectivity.InternetConnectionAggregator
import com.brirevik.spire.network.data.connectivity.SpireDeviceConnectionAggregator
import com.brirevik.spire.network.data.networkstate.CellularNetworkLiveData
import com.brirevik.spire.network.data.networkstate.NetworkState
import com.brirevik.spire.network.data.networkstate.WifiNetworkLiveData
import com.brirevik.spire.network.data.networkstate.WifiStateLiveData
import com.brirevik.spire.network.viewmodel.ConnectionStatus
import com.brirevik.spire.network.viewmodel.InternetConnectionViewModel
import com.brirevik.spire.network.viewmodel.StatusReporter
import com.brirevik.spire.viewmodel.ViewModelKey
import com.brirevik.spire.network.ui.DeviceWifiPasswordActivity
import com.brirevik.spire.network.ui.InternetConnectionFragment
import com.brirevik.spire.network.ui.WifiSearchActivity
import dagger.Module
import dagger.Provides
import dagger.android.AndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import okhttp3.OkHttpClient
import javax.inject.Named
import javax.inject.Singleton

/**
 * Provider functions for the network layer; apart from provideConnectionHelper and
 * provideNetworkConnector, each call builds a new instance, so sharing is up to the caller.
 */
@Module(subcomponents = [
     DeviceWifiPasswordSubcomponent::class,
     InternetConnectionSubcomponent::class,
     WifiSearchSubcomponent::class
])
object NetworkModule {
     /** Qualifier (@Named) of the LiveData<NetworkState> of the internet connection (Wi-Fi with internet or cellular). */
     const val INTERNET_NETWORK_STATE = "internetNetworkState"

     /** Qualifier (@Named) of the LiveData<NetworkState> of the phone's Wi-Fi connection to a Spire device. */
     const val SPIRE_DEVICE_NETWORK_STATE = "spireDeviceNetworkState"

     @Provides @IntoMap @ClassKey(WifiSearchActivity::class)
     fun bindWifiSearchActivityInjectorFactory(factory: WifiSearchSubcomponent.Builder): AndroidInjector.Factory<*> = factory

     @Provides @IntoMap @ClassKey(DeviceWifiPasswordActivity::class)
     fun bindDeviceWifiPasswordActivityInjectorFactory(factory: DeviceWifiPasswordSubcomponent.Builder): AndroidInjector.Factory<*> = factory

     @Provides @IntoMap @ClassKey(InternetConnectionFragment::class)
     fun bindInternetConnectionFragmentInjectorFactory(factory: InternetConnectionSubcomponent.Builder): AndroidInjector.Factory<*> = factory

     // View models of the network screens (ViewModelFactory)

     @Provides @IntoMap @ViewModelKey(ConnectionStatus::class)
     fun bindConnectionStatus(vm: ConnectionStatus): ViewModel = vm

     @Provides @IntoMap @ViewModelKey(StatusReporter::class)
     fun bindStatusReporter(vm: StatusReporter): ViewModel = vm

     @Provides @IntoMap @ViewModelKey(InternetConnectionViewModel::class)
     fun bindInternetConnectionViewModel(vm: InternetConnectionViewModel): ViewModel = vm

     /** Provides the NetworkRequestFactory instance  */
     @Provides
     fun provideConnectionHelper(): NetworkRequestFactory {
          // Returns the NetworkRequestFactory object itself, so every caller gets the same
          // instance.
          return NetworkRequestFactory
     }

     /**
      * Provides LiveData of the cellular network state.
      *
      * @param connectivityManager used to check network status.
      * @return new instance of cellular network liveData
      */
     @Provides
     @Singleton
     fun provideCellularNetworkState(connectivityManager: ConnectivityManager, networkStateUtils: NetworkStateChecker): CellularNetworkLiveData {
          return CellularNetworkLiveData(connectivityManager, networkStateUtils)
     }

     /** Provides a new instance of ConnectionSignals  */
     @Provides
     @Singleton
     fun provideCellularLiveData(networkStateUtils: NetworkStateChecker): ConnectionSignals {
          // Built from the NetworkStateChecker alone; no ConnectivityManager is passed.
          return ConnectionSignals(networkStateUtils)
     }

     /** Provides a new instance of DnsServiceDiscoveryHandler  */
     @Provides
     @Singleton
     fun provideConnectivityWatcher(context: Context): DnsServiceDiscoveryHandler {
          return DnsServiceDiscoveryHandler(context)
     }

     /** Provides a new instance of FileDownloader  */
     @Provides
     fun provideFileDownloader(fileSystemUtils: FileSystemUtils, okHttpClientBuilder: OkHttpClient.Builder): FileDownloader {
          // Gets an OkHttpClient.Builder rather than a built client.
          return FileDownloader(fileSystemUtils, okHttpClientBuilder)
     }

     /** Provides a new instance of InternetConnectionChecker  */
     @Provides
     fun provideInternetConnectionPresenter(internetConnectionFragmentViewModel: InternetConnectionViewModel): InternetConnectionChecker {
          // Wraps the given InternetConnectionViewModel.
          return InternetConnectionChecker(internetConnectionFragmentViewModel)
     }

     /** Provides LiveData combining the WiFi and cellular internet network states  */
     @Provides
     @Singleton
     @Named(INTERNET_NETWORK_STATE)
     fun provideInternetNetworkState(internetWifiNetworkStateLiveData: WifiNetworkLiveData, cellularNetworkStateLiveData: CellularNetworkLiveData): LiveData<NetworkState> {
          return InternetConnectionAggregator(internetWifiNetworkStateLiveData, cellularNetworkStateLiveData)
     }

     /**
      * Provides LiveData of the internet network state over WiFi.
      *
      * @param connectivityManager used to check network status.
      * @return new instance of wifi internet network live data
      */
     @Provides
     @Singleton
     fun provideInternetWifiNetworkState(context: Context, connectivityManager: ConnectivityManager, networkStateUtils: NetworkStateChecker, wifiLockUtils: WifiLockHolder): WifiNetworkLiveData {
          // Same arguments as provideWifiNetworkState, but this type is the one
          // provideInternetNetworkState takes.
          return WifiNetworkLiveData(context, connectivityManager, networkStateUtils, wifiLockUtils)
     }

     /** Provides the network connector matching the Android version  */
     @Provides
     @Singleton
     fun provideNetworkConnector(android9AndBelowNetworkConnector: ConnectionProcessManager,
                                 android10AndAboveNetworkConnector: NetworkConnectionManager): NetworkConnector {
          // Q is Android 10: below it the ConnectionProcessManager is returned, and from Q on the
          // NetworkConnectionManager. Both are passed in, so the one not returned is still built.
          return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
               android9AndBelowNetworkConnector
          } else {
               android10AndAboveNetworkConnector
          }
     }

     /** Provides a new instance of WifiScanner  */
     @Provides
     @Singleton
     fun provideWifiConnector(context: Context, wifiManager: WifiManager, wifiLockUtils: WifiLockHolder, locationPermissionAndServicesManager: LocationSettingsChecker): WifiScanner {
          // The location checker is passed in because Android ties WiFi scan results to location
          // permission and location services.
          return WifiScanner(context, wifiManager, wifiLockUtils, locationPermissionAndServicesManager)
     }

     /**
      * The cellular and WiFi LiveData providers take this checker as a parameter.
      */
     @Provides
     @Singleton
     fun provideNetworkStateUtils(connectivityManager: ConnectivityManager, wifiManager: WifiManager): NetworkStateChecker {
          return NetworkStateChecker(connectivityManager, wifiManager)
     }

     /** Provides LiveData network state of SPIRE device.  */
     @Provides
     @Singleton
     @Named(SPIRE_DEVICE_NETWORK_STATE)
     fun provideWifiNetworkStateData(wifiNetworkStateLiveData: WifiStateLiveData): LiveData<NetworkState> {
          // This is device WiFi state, not internet state; both this and
          // provideInternetNetworkState return LiveData<NetworkState>, so callers tell them apart
          // only by provider.
          return SpireDeviceConnectionAggregator(wifiNetworkStateLiveData)
     }

     /** Provides a new instance of WifiConnectionManager  */
     @Provides
     @Singleton
     fun provideWifiConnectionMonitor(wifiManager: WifiManager, wifiNetworkStateLiveData: WifiStateLiveData): WifiConnectionManager {
          return WifiConnectionManager(wifiManager, wifiNetworkStateLiveData)
     }

     /** Provides a new instance of WifiLockHolder  */
     @Provides
     @Singleton
     fun provideWifiLockUtils(wifiManager: WifiManager): WifiLockHolder {
          // The WiFi scanner and both WiFi LiveData providers take a WifiLockHolder as a
          // parameter.
          return WifiLockHolder(wifiManager)
     }

     /**
      * Provides LiveData of the WiFi network state.
      *
      * @param connectivityManager used to check network status.
      * @return new instance of wifi network live data
      */
     @Provides
     @Singleton
     fun provideWifiNetworkState(context: Context, connectivityManager: ConnectivityManager, networkStateUtils: NetworkStateChecker, wifiLockUtils: WifiLockHolder): WifiStateLiveData {
          // Its type is the one provideWifiNetworkStateData and provideWifiConnectionMonitor take.
          return WifiStateLiveData(context, connectivityManager, networkStateUtils, wifiLockUtils)
     }

     @Provides
     @Singleton
     fun provideBluetoothConnector(bluetoothPairingConnection: BluetoothConnectionAndPairingManager): DeviceWifiScanAndConnectionManager {
          // Wraps the given Bluetooth pairing manager in a DeviceWifiScanAndConnectionManager.
          return DeviceWifiScanAndConnectionManager(bluetoothPairingConnection)
     }
}
