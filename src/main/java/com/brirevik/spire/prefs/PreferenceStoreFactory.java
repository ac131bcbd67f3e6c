/*
 * Builds AppSettings from a Context, a SharedPreferences store and a Moshi instance, each taken
 * from its own provider. Every get call asks all three providers for a value and constructs a new
 * AppSettings from them, so whether settings are shared across callers depends on how this
 * factory's results are reused.
 */
package com.brirevik.spire.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferenceStoreFactory implements Factory<AppSettings> {
  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<Moshi> moshiProvider;

  public PreferenceStoreFactory(
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<Moshi> moshiProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public AppSettings get() {
    // The three providers are called in constructor order: context, then preferences, then Moshi.
    return newInstance(contextProvider.get(), preferencesProvider.get(), moshiProvider.get());
  }

  public static PreferenceStoreFactory create(
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<Moshi> moshiProvider) {
    return new PreferenceStoreFactory(contextProvider, preferencesProvider, moshiProvider);
  }

  public static AppSettings newInstance(
      Context context, SharedPreferences preferences, Moshi moshi) {
    // The arguments go to the constructor unchanged and unchecked; a null from any provider is
    // passed on as is.
    return new AppSettings(context, preferences, moshi);
  }
}
