/*
 * A Dagger factory that assembles AppServices from three providers: an Application, a
 * FileSystemUtils and a CurrentProjectProvider. The providers are stored at construction and read
 * only in get. get asks each one for a value in constructor order and hands the values to
 * newInstance, so every get builds a fresh AppServices.
 */
package com.brirevik.spire.export.di;

import android.app.Application;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.project.model.CurrentProjectProvider;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class AppServicesProvider
  implements Factory<AppServices> {

  private final Provider<Application> applicationProvider;
  private final Provider<FileSystemUtils> utilsProvider;
  private final Provider<CurrentProjectProvider> accountServiceProvider;

  public AppServicesProvider(Provider<Application> applicationProvider, Provider<FileSystemUtils> utilsProvider,
                             Provider<CurrentProjectProvider> accountServiceProvider) {
    this.applicationProvider = applicationProvider;
    this.utilsProvider = utilsProvider;
    this.accountServiceProvider = accountServiceProvider;
  }

  public static AppServicesProvider create(
      Provider<Application> applicationProvider, Provider<FileSystemUtils> utilsProvider,
      Provider<CurrentProjectProvider> accountServiceProvider) {
    return new AppServicesProvider(applicationProvider, utilsProvider, accountServiceProvider);
  }

  /**
   * Argument order must match the AppServices constructor; the third parameter, named appServices,
   * is the CurrentProjectProvider taken from accountServiceProvider.
   */
  public static AppServices newInstance(Application application,
                                        FileSystemUtils utils,
                                        CurrentProjectProvider appServices) {
    return new AppServices(application, utils, appServices);
  }

  @Override
  public AppServices get() {
    return newInstance(applicationProvider.get(), utilsProvider.get(), accountServiceProvider.get());
  }
}
