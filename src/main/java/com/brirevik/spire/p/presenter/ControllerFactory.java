/*
 * Builds Controller objects from a SpireDeviceStore, SpireDeviceSettings, RemoteRequests and
 * ConnectionStatus, each held behind its own Provider. get() resolves the four providers in
 * constructor order and passes the values to newInstance, which calls new Controller. Every get()
 * therefore produces a distinct Controller, even when the providers return shared dependencies.
 * create is a static alias for the constructor.
 */
package com.brirevik.spire.p.presenter;

import com.brirevik.spire.remote.ConnectionStatus;
import com.brirevik.spire.remote.RemoteRequests;
import com.brirevik.spire.remote.devices.SpireDeviceStore;
import com.brirevik.spire.devicesettings.SpireDeviceSettings;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A {@link Factory} to create {@link Controller} object
 *
 */
public final class ControllerFactory implements Factory<Controller> {
    private final Provider<SpireDeviceStore> transportProvider;
    private final Provider<SpireDeviceSettings> storeProvider;
    private final Provider<RemoteRequests> remoteProvider;
    private final Provider<ConnectionStatus> connectionStatusProvider;

    public ControllerFactory(Provider<SpireDeviceStore> transport, Provider<SpireDeviceSettings> store, Provider<RemoteRequests> remote, Provider<ConnectionStatus> connectionStatus) {
        this.transportProvider = transport;
        this.storeProvider = store;
        this.remoteProvider = remote;
        this.connectionStatusProvider = connectionStatus;
    }

    @Override
    public Controller get() {
        // transportProvider supplies the SpireDeviceStore and storeProvider the
        // SpireDeviceSettings. All four values are fetched here rather than when the factory is
        // constructed, so provider lookups wait until a Controller is actually requested.
        return newInstance(transportProvider.get(), storeProvider.get(), remoteProvider.get(), connectionStatusProvider.get());
    }

    public static ControllerFactory create(Provider<SpireDeviceStore> transport, Provider<SpireDeviceSettings> store, Provider<RemoteRequests> remote, Provider<ConnectionStatus> connectionStatus) {
        return new ControllerFactory(transport, store, remote, connectionStatus);
    }

    /**
     * Proxies {@link Controller#Controller Controller(SpireDeviceStore,
     * SpireDeviceSettings, RemoteRequests, ConnectionStatus)} to factory method.
     */
    public static Controller newInstance(SpireDeviceStore transport, SpireDeviceSettings store, RemoteRequests remote, ConnectionStatus connectionStatus) {
        return new Controller(transport, store, remote, connectionStatus);
    }
}
