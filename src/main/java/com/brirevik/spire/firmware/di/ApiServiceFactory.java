package com.brirevik.spire.firmware.di;

import com.brirevik.spire.firmware.api.FirmwareApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Turns a Retrofit into a FirmwareApi; each get() pulls a Retrofit from its provider before calling the
 * module, and a null result throws NullPointerException.
 */
public final class ApiServiceFactory implements Factory<FirmwareApi> {

    private final Provider<Retrofit> retrofitProvider;

    public ApiServiceFactory(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public FirmwareApi get() {
        return provideFirmwareService(retrofitProvider.get());
    }

    public static ApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
        return new ApiServiceFactory(retrofitProvider);
    }

    public static FirmwareApi provideFirmwareService(Retrofit retrofit) {
        return Preconditions.checkNotNull(FirmwareModule.INSTANCE.provideFirmwareService(retrofit),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
