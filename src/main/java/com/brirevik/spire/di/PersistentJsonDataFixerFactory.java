/*
 * Offers a single static helper that builds the JSON data fixer from Moshi, SharedPreferences and
 * a SpireDeviceStore via AppModule.INSTANCE.provideJsonDataFixer, throwing if the result is null.
 */
package com.brirevik.spire.di;

import android.content.SharedPreferences;

import com.brirevik.spire.common.utils.ObfuscatedPersistentJsonDataFixer;
import com.brirevik.spire.remote.devices.SpireDeviceStore;
import com.squareup.moshi.Moshi;

import dagger.internal.Preconditions;

/**
 * This class implements no Factory and keeps no providers, so callers must supply all three values
 * themselves.
 */
public final class PersistentJsonDataFixerFactory {
  public static ObfuscatedPersistentJsonDataFixer provideJsonDataFixer(Moshi moshi,
      SharedPreferences preferences, SpireDeviceStore store) {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideJsonDataFixer(moshi, preferences, store), "Cannot return null from a non-@Nullable @Provides method");
  }
}
