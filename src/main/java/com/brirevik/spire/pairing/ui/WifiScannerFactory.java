/*
 * Builds a WifiScanner from the Application and the AppSettings, reading both from their providers
 * on each get call and constructing a new scanner every time.
 */
package com.brirevik.spire.pairing.ui;

import android.app.Application;

import com.brirevik.spire.prefs.AppSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WifiScannerFactory implements Factory<WifiScanner> {
  private final Provider<Application> applicationProvider;

  private final Provider<AppSettings> settingsProvider;

  public WifiScannerFactory(Provider<Application> applicationProvider,
      Provider<AppSettings> settingsProvider) {
    this.applicationProvider = applicationProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public WifiScanner get() {
    // The application is requested before the settings, matching the constructor's parameter
    // order.
    return newInstance(applicationProvider.get(), settingsProvider.get());
  }

  public static WifiScannerFactory create(Provider<Application> applicationProvider,
      Provider<AppSettings> settingsProvider) {
    return new WifiScannerFactory(applicationProvider, settingsProvider);
  }

  public static WifiScanner newInstance(Application application, AppSettings settings) {
    // Constructs directly with no null check, so a null argument reaches the WifiScanner
    // constructor as is.
    return new WifiScanner(application, settings);
  }
}
