/*
 * Builds a LaunchViewModel for Dagger from providers of DeviceStatus, AnalyticsManager,
 * TransferPlusDownloader and ProjectImportLinkHandler. get() resolves each provider in that order
 * and passes the values straight to the LaunchViewModel constructor, giving a new view model per
 * call; create and provideViewModel are static entry points for callers that hold providers or
 * ready values.
 */
package com.brirevik.spire.launch.di;

import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.context.di.ProjectImportLinkHandler;
import com.brirevik.spire.export.internal.TransferPlusDownloader;
import com.brirevik.spire.devices.state.DeviceStatus;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class LaunchViewModelFactory implements Factory<LaunchViewModel> {
  private final Provider<DeviceStatus> modelProvider;

  /**
   * Supplies the AnalyticsManager, the view model's second argument.
   */
  private final Provider<AnalyticsManager> settingsProvider;

  /**
   * Supplies the TransferPlusDownloader passed third.
   */
  private final Provider<TransferPlusDownloader> repositoryProvider;

  /**
   * Supplies the ProjectImportLinkHandler passed fourth.
   */
  private final Provider<ProjectImportLinkHandler> routerProvider;

  public LaunchViewModelFactory(Provider<DeviceStatus> modelProvider,
      Provider<AnalyticsManager> settingsProvider,
      Provider<TransferPlusDownloader> repositoryProvider,
      Provider<ProjectImportLinkHandler> routerProvider) {
    this.modelProvider = modelProvider;
    this.settingsProvider = settingsProvider;
    this.repositoryProvider = repositoryProvider;
    this.routerProvider = routerProvider;
  }

  public static LaunchViewModelFactory create(Provider<DeviceStatus> modelProvider,
      Provider<AnalyticsManager> settingsProvider,
      Provider<TransferPlusDownloader> repositoryProvider,
      Provider<ProjectImportLinkHandler> routerProvider) {
    return new LaunchViewModelFactory(modelProvider, settingsProvider, repositoryProvider, routerProvider);
  }

  /**
   * Argument order must match the LaunchViewModel constructor: status, analytics, downloader, link
   * handler.
   */
  public static LaunchViewModel provideViewModel(DeviceStatus model, AnalyticsManager settings,
      TransferPlusDownloader repository, ProjectImportLinkHandler router) {
    return new LaunchViewModel(model, settings, repository, router);
  }

  @Override
  public LaunchViewModel get() {
    return provideViewModel(this.modelProvider.get(), this.settingsProvider.get(), this.repositoryProvider.get(), this.routerProvider.get());
  }
}
