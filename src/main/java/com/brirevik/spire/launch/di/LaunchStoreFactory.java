/*
 * Supplies LaunchStore to Dagger by taking AppSettings from its provider and passing it to the
 * LaunchStore constructor.
 */
package com.brirevik.spire.launch.di;

import com.brirevik.spire.prefs.AppSettings;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class LaunchStoreFactory implements Factory<LaunchStore> {
  private final Provider<AppSettings> preferencesProvider;

  public LaunchStoreFactory(Provider<AppSettings> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static LaunchStoreFactory create(Provider<AppSettings> preferencesProvider) {
    return new LaunchStoreFactory(preferencesProvider);
  }

  /**
   * A constructor call, so no null check is needed.
   */
  public static LaunchStore provideStore(AppSettings preferences) {
    return new LaunchStore(preferences);
  }

  @Override
  public LaunchStore get() {
    return provideStore(this.preferencesProvider.get());
  }
}
