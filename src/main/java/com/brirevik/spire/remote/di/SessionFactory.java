/*
 * Turns the LiveData<ConnectionState> into a ConnectionStatus through
 * SpireRemoteModule.provideRemoteConnectionMonitor, and resolves the provider on every get().
 */
package com.brirevik.spire.remote.di;

import androidx.lifecycle.LiveData;

import com.brirevik.spire.remote.ConnectionState;
import com.brirevik.spire.remote.ConnectionStatus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SessionFactory implements Factory<ConnectionStatus> {
  private final Provider<LiveData<ConnectionState>> dataProvider;

  public SessionFactory(Provider<LiveData<ConnectionState>> dataProvider) {
    this.dataProvider = dataProvider;
  }

  @Override
  public ConnectionStatus get() {
    return provideSession(dataProvider.get());
  }

  public static SessionFactory create(Provider<LiveData<ConnectionState>> dataProvider) {
    return new SessionFactory(dataProvider);
  }

  public static ConnectionStatus provideSession(LiveData<ConnectionState> data) {
    // Throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(SpireRemoteModule.INSTANCE.provideRemoteConnectionMonitor(data), "Cannot return null from a non-@Nullable @Provides method");
  }
}
