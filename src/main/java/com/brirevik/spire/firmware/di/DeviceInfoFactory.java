/*
 * Produces a SecretFirmwareTestingArea for Dagger by pulling SharedPreferences and a
 * FirmwareMetadataRepository from two providers and handing both to
 * FirmwareModule.provideFirmwareStore. A null result from the module fails at once with
 * NullPointerException.
 */
package com.brirevik.spire.firmware.di;

import android.content.SharedPreferences;

import com.brirevik.spire.firmware.repository.FirmwareMetadataRepository;
import com.brirevik.spire.firmware.repository.SecretFirmwareTestingArea;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceInfoFactory implements Factory<SecretFirmwareTestingArea> {

    private final Provider<SharedPreferences> preferencesProvider;
    private final Provider<FirmwareMetadataRepository> firmwarePreferencesProvider;

    /**
     * Only stores the providers; nothing is resolved until get() runs.
     */
    public DeviceInfoFactory(Provider<SharedPreferences> preferencesProvider, Provider<FirmwareMetadataRepository> firmwarePreferencesProvider) {
        this.preferencesProvider = preferencesProvider;
        this.firmwarePreferencesProvider = firmwarePreferencesProvider;
    }

    @Override
    public SecretFirmwareTestingArea get() {
        // Java evaluates arguments left to right, so the SharedPreferences provider is queried
        // before the repository provider; each call asks both providers again.
        return provideFirmwareStore(preferencesProvider.get(), firmwarePreferencesProvider.get());
    }

    public static DeviceInfoFactory create(Provider<SharedPreferences> preferencesProvider, Provider<FirmwareMetadataRepository> firmwarePreferencesProvider) {
        return new DeviceInfoFactory(preferencesProvider, firmwarePreferencesProvider);
    }

    /**
     * Static entry point usable without a factory instance; only the module's return value is
     * null-checked, not prefs or firmwarePreferences.
     */
    public static SecretFirmwareTestingArea provideFirmwareStore(SharedPreferences prefs, FirmwareMetadataRepository firmwarePreferences) {
        return Preconditions.checkNotNull(FirmwareModule.INSTANCE.provideFirmwareStore(prefs, firmwarePreferences),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
