/*
 * Builds the SpireDeviceStore from SharedPreferences and Moshi through
 * SpireRemoteModule.provideDevicesRepository. get() resolves both providers on each call, and the
 * static providePreferenceStore does the construction and the null check.
 */
package com.brirevik.spire.remote.di;

import android.content.SharedPreferences;

import com.brirevik.spire.remote.devices.SpireDeviceStore;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PreferenceStoreFactory implements Factory<SpireDeviceStore> {
  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<Moshi> moshiProvider;

  public PreferenceStoreFactory(Provider<SharedPreferences> preferencesProvider,
      Provider<Moshi> moshiProvider) {
    this.preferencesProvider = preferencesProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public SpireDeviceStore get() {
    return providePreferenceStore(preferencesProvider.get(), moshiProvider.get());
  }

  public static PreferenceStoreFactory create(Provider<SharedPreferences> preferencesProvider,
      Provider<Moshi> moshiProvider) {
    return new PreferenceStoreFactory(preferencesProvider, moshiProvider);
  }

  public static SpireDeviceStore providePreferenceStore(SharedPreferences preferences,
      Moshi moshi) {
    // A null repository from the module raises a NullPointerException with this message.
    return Preconditions.checkNotNull(SpireRemoteModule.INSTANCE.provideDevicesRepository(preferences, moshi), "Cannot return null from a non-@Nullable @Provides method");
  }
}
