/*
 * Exposes MutableLiveData<ConnectionState> under the read-only LiveData<ConnectionState> type that
 * ActionHandlerFactory, DataSourceFactory, RemoteConfigFactory and SessionFactory take.
 */
package com.brirevik.spire.remote.di;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brirevik.spire.remote.ConnectionState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveDataFactory implements Factory<LiveData<ConnectionState>> {
  private final Provider<MutableLiveData<ConnectionState>> mutableDataProvider;

  public LiveDataFactory(Provider<MutableLiveData<ConnectionState>> mutableDataProvider) {
    this.mutableDataProvider = mutableDataProvider;
  }

  @Override
  public LiveData<ConnectionState> get() {
    return provideLiveData(mutableDataProvider.get());
  }

  public static LiveDataFactory create(Provider<MutableLiveData<ConnectionState>> mutableDataProvider) {
    return new LiveDataFactory(mutableDataProvider);
  }

  public static LiveData<ConnectionState> provideLiveData(
      MutableLiveData<ConnectionState> mutableData) {
    // The module method is invoked with the mutable data before it is returned, so whatever that
    // method does happens once per get().
    SpireRemoteModule.INSTANCE.provideConnectionStateLiveData(mutableData);
    // The object returned is mutableData itself, so the LiveData handed out and the
    // MutableLiveData it came from are one instance, and a value set on one is seen through the
    // other.
    return Preconditions.checkNotNull(mutableData, "Cannot return null from a non-@Nullable @Provides method");
  }
}
