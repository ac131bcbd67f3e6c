package com.brirevik.spire.firmware.di;

import androidx.lifecycle.x;

import com.squareup.moshi.m_2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import k.c0;

import retrofit2.r;

/**
 * Builds the r from the c0.a, the m_2 instance and an x<Integer>.
 */
public final class RetrofitFactory implements Factory<r> {

    private final Provider<c0.a> okHttpBuilderProvider;
    private final Provider<m_2> moshiProvider;
    private final Provider<x<Integer>> liveDataProvider;

    public RetrofitFactory(Provider<c0.a> okHttpBuilderProvider, Provider<m_2> moshiProvider, Provider<x<Integer>> liveDataProvider) {
        this.okHttpBuilderProvider = okHttpBuilderProvider;
        this.moshiProvider = moshiProvider;
        this.liveDataProvider = liveDataProvider;
    }

    @Override
    public r get() {
        // Arguments are resolved left to right, so the c0.a provider runs first; a null module
        // result fails with NullPointerException.
        return provideRetrofit(okHttpBuilderProvider.get(), moshiProvider.get(), liveDataProvider.get());
    }

    public static RetrofitFactory create(Provider<c0.a> okHttpBuilderProvider, Provider<m_2> moshiProvider, Provider<x<Integer>> liveDataProvider) {
        return new RetrofitFactory(okHttpBuilderProvider, moshiProvider, liveDataProvider);
    }

    public static r provideRetrofit(c0.a builder, m_2 moshi, x<Integer> liveData) {
        return Preconditions.checkNotNull(FirmwareModule.instance.provideRetrofit(builder, moshi, liveData),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
