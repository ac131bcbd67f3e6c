/*
 * Builds a LaunchRouter for Dagger from four providers: the Application, DeviceStatus,
 * AnalyticsManager and AppSettings. get() asks each provider in that order and passes the results
 * to the LaunchRouter constructor, so each get call constructs a new router.
 */
package com.brirevik.spire.launch.di;

import android.app.Application;
import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.devices.state.DeviceStatus;
import com.brirevik.spire.prefs.AppSettings;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class LaunchRouterFactory implements Factory<LaunchRouter> {
  private final Provider<Application> applicationProvider;

  /**
   * Supplies the DeviceStatus, the router's second argument.
   */
  private final Provider<DeviceStatus> modelProvider;

  /**
   * Supplies the AnalyticsManager, passed to the router as the third argument.
   */
  private final Provider<AnalyticsManager> settingsProvider;

  private final Provider<AppSettings> preferencesProvider;

  public LaunchRouterFactory(Provider<Application> applicationProvider,
      Provider<DeviceStatus> modelProvider, Provider<AnalyticsManager> settingsProvider,
      Provider<AppSettings> preferencesProvider) {
    this.applicationProvider = applicationProvider;
    this.modelProvider = modelProvider;
    this.settingsProvider = settingsProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static LaunchRouterFactory create(Provider<Application> applicationProvider,
      Provider<DeviceStatus> modelProvider, Provider<AnalyticsManager> settingsProvider,
      Provider<AppSettings> preferencesProvider) {
    return new LaunchRouterFactory(applicationProvider, modelProvider, settingsProvider, preferencesProvider);
  }

  /**
   * Static so a router can be built straight from ready dependencies; no null check is needed
   * because a constructor call cannot return null.
   */
  public static LaunchRouter provideRouter(Application application, DeviceStatus model,
      AnalyticsManager settings, AppSettings preferences) {
    return new LaunchRouter(application, model, settings, preferences);
  }

  @Override
  public LaunchRouter get() {
    return provideRouter(this.applicationProvider.get(), this.modelProvider.get(), this.settingsProvider.get(), this.preferencesProvider.get());
  }
}
