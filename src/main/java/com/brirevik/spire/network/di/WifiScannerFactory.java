/*
 * Supplies WifiScanner to Dagger from a Context, the platform WifiManager, a WifiLockHolder and a
 * LocationSettingsChecker, all passed to NetworkModule.provideWifiConnector. get() resolves the
 * four providers in that order on each call and routes them through the static provideWifiScanner,
 * which adds the null check.
 */
package com.brirevik.spire.network.di;

import android.content.Context;
import android.net.wifi.WifiManager;
import com.brirevik.spire.connection.manager.LocationSettingsChecker;
import com.brirevik.spire.network.connection.WifiScanner;
import com.brirevik.spire.common.network.WifiLockHolder;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class WifiScannerFactory implements Factory<WifiScanner> {
  private final Provider<Context> contextProvider;

  /**
   * Supplies the WifiManager, the second argument.
   */
  private final Provider<WifiManager> wifiManagerProvider;

  /**
   * Supplies the WifiLockHolder passed as the module's third argument.
   */
  private final Provider<WifiLockHolder> settingsProvider;

  /**
   * Supplies the LocationSettingsChecker passed as the module's fourth argument.
   */
  private final Provider<LocationSettingsChecker> storeProvider;

  public WifiScannerFactory(Provider<Context> contextProvider,
      Provider<WifiManager> wifiManagerProvider, Provider<WifiLockHolder> settingsProvider,
      Provider<LocationSettingsChecker> storeProvider) {
    this.contextProvider = contextProvider;
    this.wifiManagerProvider = wifiManagerProvider;
    this.settingsProvider = settingsProvider;
    this.storeProvider = storeProvider;
  }

  public static WifiScannerFactory create(Provider<Context> contextProvider,
      Provider<WifiManager> wifiManagerProvider, Provider<WifiLockHolder> settingsProvider,
      Provider<LocationSettingsChecker> storeProvider) {
    return new WifiScannerFactory(contextProvider, wifiManagerProvider, settingsProvider, storeProvider);
  }

  /**
   * Argument order must match the module method; a null result throws NullPointerException with
   * the given message.
   */
  public static WifiScanner provideWifiScanner(Context context, WifiManager wifiManager,
      WifiLockHolder wifiLockHolder, LocationSettingsChecker locationSettingsChecker) {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideWifiConnector(context, wifiManager, wifiLockHolder, locationSettingsChecker), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public WifiScanner get() {
    return provideWifiScanner(this.contextProvider.get(), this.wifiManagerProvider.get(), this.settingsProvider.get(), this.storeProvider.get());
  }
}
