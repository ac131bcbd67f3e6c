/*
 * Resolves SharedPreferences and then Moshi on each get() and passes them to
 * FirmwareModule.provideFirmwareRepository, whose result becomes the FirmwareMetadataRepository
 * binding. A null result throws NullPointerException with the non-@Nullable message.
 */
package com.brirevik.spire.firmware.di;

import android.content.SharedPreferences;

import com.brirevik.spire.firmware.repository.FirmwareMetadataRepository;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the FirmwareMetadataRepository from SharedPreferences and the Moshi instance;
 * DeviceInfoFactory also depends on this repository.
 */
public final class PresetStoreFactory implements Factory<FirmwareMetadataRepository> {

    private final Provider<SharedPreferences> preferencesProvider;
    private final Provider<Moshi> moshiProvider;

    /**
     * Construction resolves nothing; SharedPreferences and Moshi are first requested inside get().
     */
    public PresetStoreFactory(Provider<SharedPreferences> preferencesProvider, Provider<Moshi> moshiProvider) {
        this.preferencesProvider = preferencesProvider;
        this.moshiProvider = moshiProvider;
    }

    @Override
    public FirmwareMetadataRepository get() {
        return provideFirmwarePreferences(preferencesProvider.get(), moshiProvider.get());
    }

    /**
     * Builds a new factory per call around the same two providers.
     */
    public static PresetStoreFactory create(Provider<SharedPreferences> preferencesProvider, Provider<Moshi> moshiProvider) {
        return new PresetStoreFactory(preferencesProvider, moshiProvider);
    }

    /**
     * Calls provideFirmwareRepository on the module singleton; only the returned repository is
     * null-checked, not prefs or moshi.
     */
    public static FirmwareMetadataRepository provideFirmwarePreferences(SharedPreferences prefs, Moshi moshi) {
        return Preconditions.checkNotNull(FirmwareModule.INSTANCE.provideFirmwareRepository(prefs, moshi),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
