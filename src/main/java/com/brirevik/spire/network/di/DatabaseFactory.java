/*
 * Supplies InternetConnectionChecker to Dagger by taking an InternetConnectionViewModel from its
 * provider and handing it to NetworkModule.provideInternetConnectionPresenter.
 */
package com.brirevik.spire.network.di;

import com.brirevik.spire.network.connection.InternetConnectionChecker;
import com.brirevik.spire.network.viewmodel.InternetConnectionViewModel;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DatabaseFactory implements Factory<InternetConnectionChecker> {
  /**
   * Supplies the InternetConnectionViewModel that the module receives as its only argument.
   */
  private final Provider<InternetConnectionViewModel> dataSourceProvider;

  public DatabaseFactory(Provider<InternetConnectionViewModel> dataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
  }

  public static DatabaseFactory create(Provider<InternetConnectionViewModel> dataSourceProvider) {
    return new DatabaseFactory(dataSourceProvider);
  }

  /**
   * A null result from the module causes a NullPointerException with the given message instead of
   * a null checker.
   */
  public static InternetConnectionChecker provideDatabase(
      InternetConnectionViewModel dataSource) {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideInternetConnectionPresenter(dataSource), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public InternetConnectionChecker get() {
    return provideDatabase(this.dataSourceProvider.get());
  }
}
