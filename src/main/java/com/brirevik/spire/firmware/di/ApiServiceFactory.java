package com.brirevik.spire.firmware.di;

import com.brirevik.spire.firmware.api.FirmwareApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.r;

/**
 * Turns an r into a FirmwareApi; each get() pulls an r from its provider before calling the
 * module, and a null result throws NullPointerException.
 */
public final class ApiServiceFactory implements Factory<FirmwareApi> {

    private final Provider<r> retrofitProvider;

    public ApiServiceFactory(Provider<r> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public FirmwareApi get() {
        return provideFirmwareService(retrofitProvider.get());
    }

    public static ApiServiceFactory create(Provider<r> retrofitProvider) {
        return new ApiServiceFactory(retrofitProvider);
    }

    public static FirmwareApi provideFirmwareService(r retrofit) {
        return Preconditions.checkNotNull(FirmwareModule.instance.provideFirmwareService(retrofit),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
