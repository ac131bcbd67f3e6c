/*
 * Wraps the connection-state LiveData in a ConnectionStateCache. get() takes a
 * LiveData<ConnectionState> from its provider and passes it to
 * SpireRemoteModule.provideCapabilitiesModel.
 */
package com.brirevik.spire.remote.di;

import androidx.lifecycle.LiveData;

import com.brirevik.spire.remote.ConnectionState;
import com.brirevik.spire.remote.capabilities.ConnectionStateCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DataSourceFactory implements Factory<ConnectionStateCache> {
  private final Provider<LiveData<ConnectionState>> dataProvider;

  public DataSourceFactory(Provider<LiveData<ConnectionState>> dataProvider) {
    this.dataProvider = dataProvider;
  }

  @Override
  public ConnectionStateCache get() {
    return provideStateSource(dataProvider.get());
  }

  public static DataSourceFactory create(Provider<LiveData<ConnectionState>> dataProvider) {
    return new DataSourceFactory(dataProvider);
  }

  public static ConnectionStateCache provideStateSource(
      LiveData<ConnectionState> data) {
    // Throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(SpireRemoteModule.INSTANCE.provideCapabilitiesModel(data), "Cannot return null from a non-@Nullable @Provides method");
  }
}
