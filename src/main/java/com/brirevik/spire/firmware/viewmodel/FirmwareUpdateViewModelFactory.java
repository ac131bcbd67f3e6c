/*
 * Creates a FirmwareUpdateViewModel from six dependencies fetched from their providers on each
 * get(): the Application, the FirmwareManager, RemoteRequests, a LiveData<ConnectionState>, a
 * SpireRemoteConnectionHandler and a SpireDeviceStore. The view model is built by a direct
 * constructor call, so there is no module method and no null check on the result. RemoteRequests
 * and SpireDeviceStore are also among FirmwareManagerFactory's inputs.
 */
package com.brirevik.spire.firmware.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.brirevik.spire.firmware.manager.FirmwareManager;
import com.brirevik.spire.remote.ConnectionState;
import com.brirevik.spire.remote.RemoteRequests;
import com.brirevik.spire.remote.SpireRemoteConnectionHandler;
import com.brirevik.spire.remote.devices.SpireDeviceStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirmwareUpdateViewModelFactory implements Factory<FirmwareUpdateViewModel> {

    private final Provider<Application> applicationProvider;
    private final Provider<FirmwareManager> firmwareControllerProvider;
    private final Provider<RemoteRequests> remoteConnectionProvider;
    /**
     * Declared as LiveData, not MutableLiveData, so code holding only this reference cannot set or
     * post a value.
     */
    private final Provider<LiveData<ConnectionState>> remoteStatusProvider;
    private final Provider<SpireRemoteConnectionHandler> remoteDeviceSourceProvider;
    private final Provider<SpireDeviceStore> remoteStateProvider;

    /**
     * Holds the providers; none is called during construction.
     */
    public FirmwareUpdateViewModelFactory(Provider<Application> applicationProvider,
                                          Provider<FirmwareManager> firmwareControllerProvider,
                                          Provider<RemoteRequests> remoteConnectionProvider,
                                          Provider<LiveData<ConnectionState>> remoteStatusProvider,
                                          Provider<SpireRemoteConnectionHandler> remoteDeviceSourceProvider,
                                          Provider<SpireDeviceStore> remoteStateProvider) {
        this.applicationProvider = applicationProvider;
        this.firmwareControllerProvider = firmwareControllerProvider;
        this.remoteConnectionProvider = remoteConnectionProvider;
        this.remoteStatusProvider = remoteStatusProvider;
        this.remoteDeviceSourceProvider = remoteDeviceSourceProvider;
        this.remoteStateProvider = remoteStateProvider;
    }

    @Override
    public FirmwareUpdateViewModel get() {
        // Providers are asked in parameter order, application first and device store last. A
        // failure in any one stops the rest, and each call repeats all six lookups.
        return newFirmwareUpdateViewModel(applicationProvider.get(), firmwareControllerProvider.get(), remoteConnectionProvider.get(), remoteStatusProvider.get(), remoteDeviceSourceProvider.get(), remoteStateProvider.get());
    }

    /**
     * Returns a new factory each time around the given providers.
     */
    public static FirmwareUpdateViewModelFactory create(Provider<Application> applicationProvider, Provider<FirmwareManager> firmwareControllerProvider, Provider<RemoteRequests> remoteConnectionProvider, Provider<LiveData<ConnectionState>> remoteStatusProvider, Provider<SpireRemoteConnectionHandler> remoteDeviceSourceProvider, Provider<SpireDeviceStore> remoteStateProvider) {
        return new FirmwareUpdateViewModelFactory(applicationProvider, firmwareControllerProvider, remoteConnectionProvider, remoteStatusProvider, remoteDeviceSourceProvider, remoteStateProvider);
    }

    /**
     * Usable without a factory; the status LiveData and the other arguments go straight to the
     * constructor in this order, none checked for null.
     */
    public static FirmwareUpdateViewModel newFirmwareUpdateViewModel(Application app,
                                                                     FirmwareManager firmwareController,
                                                                     RemoteRequests connection,
                                                                     LiveData<ConnectionState> status,
                                                                     SpireRemoteConnectionHandler deviceSource,
                                                                     SpireDeviceStore remoteState) {
        // Argument order must match FirmwareUpdateViewModel's constructor, because create(), get()
        // and this call all pass everything positionally.
        return new FirmwareUpdateViewModel(app, firmwareController, connection, status, deviceSource, remoteState);
    }
}
