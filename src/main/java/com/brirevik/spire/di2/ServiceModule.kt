/*
 * Dagger module that builds the Bluetooth pairing, location and remote connection objects and
 * registers activity injector factories and view models into multibound maps. Listing the
 * subcomponents on the module lets Dagger supply each subcomponent's Builder, which the IntoMap
 * methods then file under the matching activity class for AndroidInjector lookup. The Singleton
 * providers give one shared workflow controller, location checker and pairing manager per scoped
 * component, and PairingAndConnectionManager receives the same BluetoothPairingWorkflowController
 * instance created here. View models are keyed by their class into a map of the shape
 * ViewModelFactory injects.
 */
package com.brirevik.spire.di2

import android.content.Context
import androidx.lifecycle.LiveData
import com.brirevik.spire.ble.scan.BluetoothConnectionAndPairingManager
import com.brirevik.spire.ble.scan.BluetoothScanManager
import com.brirevik.spire.connection.manager.BluetoothPairingWorkflowController
import com.brirevik.spire.connection.manager.LocationEvents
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
import com.brirevik.spire.connection.ui.AllowLocationActivity
import com.brirevik.spire.connection.ui.AppUpdateNeededActivity
import com.brirevik.spire.connection.ui.ConnectActivity
import com.brirevik.spire.connection.ui.EnableWifiActivity
import com.brirevik.spire.connection.ui.PhysicalVerificationActivity
import com.brirevik.spire.connection.ui.PoorNetworkTestEnabledActivity
import com.brirevik.spire.registration.ui.RegistrationActivity
import com.brirevik.spire.network.viewmodel.EnableWifiViewModel
import com.brirevik.spire.pairing.ui.ConnectViewModel
import com.brirevik.spire.pairing.ui.PairingViewModel
import com.brirevik.spire.viewmodel.ViewModelKey
import androidx.lifecycle.ViewModel
import dagger.Module
import dagger.Provides
import dagger.android.AndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import javax.inject.Singleton

/**
 * Declaring the subcomponents here is what makes their Builder types injectable into the bind
 * methods below; a subcomponent left out of this list would leave its Builder unbound and the
 * build would fail.
 */
@Module(subcomponents = [
    AllowLocationSubcomponent::class,
    AppUpdateNeededSubcomponent::class,
    ConnectSubcomponent::class,
    EnableWifiSubcomponent::class,
    PhysicalVerificationSubcomponent::class,
    PoorNetworkTestEnabledSubcomponent::class,
    RegistrationSubcomponent::class
])
/**
 * Declared as an object, so Dagger needs no module instance to call these providers.
 */
object ServiceModule {

    // BLE
    @Provides
    @Singleton
    fun provideBluetoothPairingWorkflowController(
        bluetoothConnectionAndPairingManager: BluetoothConnectionAndPairingManager,
        bluetoothScanManager: BluetoothScanManager
    ): BluetoothPairingWorkflowController {
        // Both BLE managers come from elsewhere in the graph; the controller built here is the one
        // passed on to the PairingAndConnectionManager provider below.
        return BluetoothPairingWorkflowController(
            bluetoothConnectionAndPairingManager, bluetoothScanManager
        )
    }


    /**
     * Dagger binds by return type, so this method provides LocationSettingsChecker whatever its
     * name says; it is scoped so that LocationEvents below resolves to the same checker.
     */
    @Provides
    @Singleton
    fun provideBluetoothDeviceHelper(context: Context): LocationSettingsChecker {
        return LocationSettingsChecker(
            context
        )
    }

    /**
     * Unscoped, but it returns the scoped checker, so every LocationEvents consumer gets that same
     * object; this compiles only because LocationSettingsChecker is a LocationEvents.
     */
    @Provides
    fun provideLocationEvents(locationSettingsChecker: LocationSettingsChecker): LocationEvents = locationSettingsChecker


    /**
     * The binding is for PairingAndConnectionManager despite the method name; the LiveData of
     * RegistrationManager.State parameter needs a binding of exactly that parameterized type
     * elsewhere in the graph.
     */
    @Provides
    @Singleton
    fun provideSpireRemoteDeviceController(
        spireRemoteServiceManager: SpireRemoteServiceManager,
        configRepository: AppSettings,
        spireDevicesRepository: SpireDeviceStore,
        registrationState: LiveData<RegistrationManager.State?>,
        spireSubscriptionHandler: SpireSubscriptionHandler,
        spireRemoteConnectionModel: ConnectionStatus,
        spireRemoteConnectionHandler: SpireRemoteConnectionHandler,
        commandClient: RemoteRequests,
        analyticsManager: AnalyticsManager,
        bluetoothPairingWorkflowController: BluetoothPairingWorkflowController,
        bluetoothConnectionAndPairingManager: BluetoothConnectionAndPairingManager
    ): PairingAndConnectionManager {
        // Arguments are passed positionally, in the order the constructor declares them.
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

    // Activity injectors of the subcomponents above

    @Provides
    @IntoMap
    @ClassKey(AllowLocationActivity::class)
    fun bindAllowLocationActivityInjectorFactory(factory: AllowLocationSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * Each of these methods files a subcomponent Builder under an activity class; the map is
     * looked up by the class of the activity being injected, so the ClassKey must name that exact
     * class or no factory is found.
     */
    @Provides
    @IntoMap
    @ClassKey(AppUpdateNeededActivity::class)
    fun bindAppUpdateNeededActivityInjectorFactory(factory: AppUpdateNeededSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    @Provides
    @IntoMap
    @ClassKey(ConnectActivity::class)
    fun bindConnectActivityInjectorFactory(factory: ConnectSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * A ClassKey used twice in the same map makes the Dagger build fail with a duplicate key.
     */
    @Provides
    @IntoMap
    @ClassKey(EnableWifiActivity::class)
    fun bindEnableWifiActivityInjectorFactory(factory: EnableWifiSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    @Provides
    @IntoMap
    @ClassKey(PhysicalVerificationActivity::class)
    fun bindPhysicalVerificationActivityInjectorFactory(factory: PhysicalVerificationSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    @Provides
    @IntoMap
    @ClassKey(PoorNetworkTestEnabledActivity::class)
    fun bindPoorNetworkTestEnabledActivityInjectorFactory(factory: PoorNetworkTestEnabledSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * Returning the Builder as AndroidInjector.Factory compiles only if the Builder extends that
     * factory type.
     */
    @Provides
    @IntoMap
    @ClassKey(RegistrationActivity::class)
    fun bindRegistrationActivityInjectorFactory(factory: RegistrationSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    // View models of the connect screens (pairing.ui has no module of its own)

    @Provides
    @IntoMap
    @ViewModelKey(ConnectViewModel::class)
    fun bindConnectViewModel(vm: ConnectViewModel): ViewModel = vm

    /**
     * The map holds providers of these view models, and ViewModelFactory calls get on them, so
     * each lookup builds a fresh instance unless the view model class carries a scope.
     */
    @Provides
    @IntoMap
    @ViewModelKey(PairingViewModel::class)
    fun bindPairingViewModel(vm: PairingViewModel): ViewModel = vm

    /**
     * The key should equal the bound class so that ViewModelFactory's exact lookup hits; otherwise
     * it falls back to its assignability search.
     */
    @Provides
    @IntoMap
    @ViewModelKey(EnableWifiViewModel::class)
    fun bindEnableWifiViewModel(vm: EnableWifiViewModel): ViewModel = vm
}
