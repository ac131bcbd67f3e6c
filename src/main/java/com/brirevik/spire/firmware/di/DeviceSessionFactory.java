/*
 * Supplies the FirmwareDownloadJob binding: get() resolves the FirmwareApi and then the
 * MutableLiveData<Integer>, and the static method passes them to
 * FirmwareModule.provideFirmwareDownloader, rejecting a null result with NullPointerException.
 */
package com.brirevik.spire.firmware.di;

import androidx.lifecycle.MutableLiveData;

import com.brirevik.spire.firmware.api.FirmwareApi;
import com.brirevik.spire.firmware.manager.FirmwareDownloadJob;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a FirmwareDownloadJob from the FirmwareApi and a MutableLiveData<Integer>; both providers are resolved
 * afresh on every get().
 */
public final class DeviceSessionFactory implements Factory<FirmwareDownloadJob> {

    /**
     * Queried once per get(); nothing is cached in this factory.
     */
    private final Provider<FirmwareApi> serviceProvider;
    private final Provider<MutableLiveData<Integer>> liveDataProvider;

    public DeviceSessionFactory(Provider<FirmwareApi> serviceProvider, Provider<MutableLiveData<Integer>> liveDataProvider) {
        this.serviceProvider = serviceProvider;
        this.liveDataProvider = liveDataProvider;
    }

    @Override
    public FirmwareDownloadJob get() {
        return provideFirmwareRepository(serviceProvider.get(), liveDataProvider.get());
    }

    /**
     * Returns a new factory on every call, unlike IntegerLiveDataFactory.create(), which returns
     * one held instance.
     */
    public static DeviceSessionFactory create(Provider<FirmwareApi> serviceProvider, Provider<MutableLiveData<Integer>> liveDataProvider) {
        return new DeviceSessionFactory(serviceProvider, liveDataProvider);
    }

    /**
     * Only the module's return value is checked; the api and liveData arguments are passed through
     * as given.
     */
    public static FirmwareDownloadJob provideFirmwareRepository(FirmwareApi api, MutableLiveData<Integer> liveData) {
        return Preconditions.checkNotNull(FirmwareModule.INSTANCE.provideFirmwareDownloader(api, liveData),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
