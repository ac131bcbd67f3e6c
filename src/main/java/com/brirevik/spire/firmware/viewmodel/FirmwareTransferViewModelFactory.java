/*
 * Creates a FirmwareTransferViewModel by calling its constructor with the Application, the
 * FirmwareManager, AppSettings, an InternetConnectionProcessManager and a SpireDeviceStore, each
 * fetched from its provider on every get(). No module method or null check is involved, since the
 * result comes from a constructor expression. FirmwareManager is the type FirmwareManagerFactory
 * builds, so each get() may construct a whole manager, depending on how that provider is scoped.
 */
package com.brirevik.spire.firmware.viewmodel;

import android.app.Application;

import com.brirevik.spire.firmware.manager.FirmwareManager;
import com.brirevik.spire.network.connection.InternetConnectionProcessManager;
import com.brirevik.spire.prefs.AppSettings;
import com.brirevik.spire.remote.devices.SpireDeviceStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirmwareTransferViewModelFactory implements Factory<FirmwareTransferViewModel> {

    private final Provider<Application> applicationProvider;
    private final Provider<FirmwareManager> firmwareControllerProvider;
    /**
     * Supplies the AppSettings instance, which is passed on as storage.
     */
    private final Provider<AppSettings> storageProvider;
    /**
     * Supplies the InternetConnectionProcessManager, which is passed on as updater.
     */
    private final Provider<InternetConnectionProcessManager> updaterProvider;
    private final Provider<SpireDeviceStore> remoteStateProvider;

    /**
     * Stores providers only; no dependency is created at construction.
     */
    public FirmwareTransferViewModelFactory(Provider<Application> applicationProvider,
                                            Provider<FirmwareManager> firmwareControllerProvider,
                                            Provider<AppSettings> storageProvider,
                                            Provider<InternetConnectionProcessManager> updaterProvider,
                                            Provider<SpireDeviceStore> remoteStateProvider) {
        this.applicationProvider = applicationProvider;
        this.firmwareControllerProvider = firmwareControllerProvider;
        this.storageProvider = storageProvider;
        this.updaterProvider = updaterProvider;
        this.remoteStateProvider = remoteStateProvider;
    }

    @Override
    public FirmwareTransferViewModel get() {
        // Resolution order is application, manager, settings, connection manager, then device
        // store. An exception from any provider stops the rest, and no view model is returned.
        return newFirmwareTransferViewModel(applicationProvider.get(), firmwareControllerProvider.get(), storageProvider.get(), updaterProvider.get(), remoteStateProvider.get());
    }

    public static FirmwareTransferViewModelFactory create(Provider<Application> applicationProvider,
                                                          Provider<FirmwareManager> firmwareControllerProvider,
                                                          Provider<AppSettings> storageProvider,
                                                          Provider<InternetConnectionProcessManager> updaterProvider,
                                                          Provider<SpireDeviceStore> remoteStateProvider) {
        return new FirmwareTransferViewModelFactory(applicationProvider, firmwareControllerProvider, storageProvider, updaterProvider, remoteStateProvider);
    }

    /**
     * Static construction path; the five arguments are forwarded positionally and unchecked, so
     * their order must follow the FirmwareTransferViewModel constructor.
     */
    public static FirmwareTransferViewModel newFirmwareTransferViewModel(Application app,
                                                                         FirmwareManager firmwareController,
                                                                         AppSettings storage,
                                                                         InternetConnectionProcessManager updater,
                                                                         SpireDeviceStore remoteState) {
        return new FirmwareTransferViewModel(app, firmwareController, storage, updater, remoteState);
    }
}
