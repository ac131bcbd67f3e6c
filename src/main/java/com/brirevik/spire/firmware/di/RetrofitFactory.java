/*
 * Supplies the Retrofit binding by handing an OkHttpClient.Builder, a Moshi and a
 * MutableLiveData<Integer> to FirmwareModule.provideRetrofit. ApiServiceFactory consumes a
 * Retrofit to produce the FirmwareApi, and DeviceSessionFactory and FirmwareManagerFactory take
 * that type in turn.
 */
package com.brirevik.spire.firmware.di;

import androidx.lifecycle.MutableLiveData;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit from the OkHttpClient.Builder, the Moshi instance and a MutableLiveData<Integer>.
 */
public final class RetrofitFactory implements Factory<Retrofit> {

    /**
     * Yields an OkHttpClient.Builder, not a finished client; the module receives it unbuilt.
     */
    private final Provider<OkHttpClient.Builder> okHttpBuilderProvider;
    private final Provider<Moshi> moshiProvider;
    private final Provider<MutableLiveData<Integer>> liveDataProvider;

    /**
     * Stores the three providers without calling them.
     */
    public RetrofitFactory(Provider<OkHttpClient.Builder> okHttpBuilderProvider, Provider<Moshi> moshiProvider, Provider<MutableLiveData<Integer>> liveDataProvider) {
        this.okHttpBuilderProvider = okHttpBuilderProvider;
        this.moshiProvider = moshiProvider;
        this.liveDataProvider = liveDataProvider;
    }

    @Override
    public Retrofit get() {
        // Arguments are resolved left to right, so the OkHttpClient.Builder provider runs first; a null module
        // result fails with NullPointerException.
        return provideRetrofit(okHttpBuilderProvider.get(), moshiProvider.get(), liveDataProvider.get());
    }

    /**
     * Each call builds a separate factory around the same three providers.
     */
    public static RetrofitFactory create(Provider<OkHttpClient.Builder> okHttpBuilderProvider, Provider<Moshi> moshiProvider, Provider<MutableLiveData<Integer>> liveDataProvider) {
        return new RetrofitFactory(okHttpBuilderProvider, moshiProvider, liveDataProvider);
    }

    /**
     * Callable without a factory; the three arguments pass through unchecked, and only the
     * returned Retrofit must be non-null.
     */
    public static Retrofit provideRetrofit(OkHttpClient.Builder builder, Moshi moshi, MutableLiveData<Integer> liveData) {
        return Preconditions.checkNotNull(FirmwareModule.INSTANCE.provideRetrofit(builder, moshi, liveData),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
