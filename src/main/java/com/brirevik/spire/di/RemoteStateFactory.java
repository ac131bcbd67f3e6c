/*
 * Creates a SpireRemoteServiceManager from a Context and a LiveData stream of ConnectionState by
 * calling AppModule.INSTANCE.provideRemoteConnectionModel. The LiveData arrives through its own
 * provider, so the manager receives whatever stream that binding supplies. get() resolves the
 * context first, then the LiveData, and hands both to the static method, which rejects a null
 * result.
 */
package com.brirevik.spire.di;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.brirevik.spire.remote.ConnectionState;
import com.brirevik.spire.remote.SpireRemoteServiceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RemoteStateFactory implements Factory<SpireRemoteServiceManager> {
  private final Provider<Context> contextProvider;

  /**
   * This provider supplies the ConnectionState LiveData that is passed as the second argument to
   * the module.
   */
  private final Provider<LiveData<ConnectionState>> liveDataProvider;

  public RemoteStateFactory(Provider<Context> contextProvider,
      Provider<LiveData<ConnectionState>> liveDataProvider) {
    this.contextProvider = contextProvider;
    this.liveDataProvider = liveDataProvider;
  }

  public static RemoteStateFactory create(Provider<Context> contextProvider,
      Provider<LiveData<ConnectionState>> liveDataProvider) {
    return new RemoteStateFactory(contextProvider, liveDataProvider);
  }

  public static SpireRemoteServiceManager provideRemoteState(Context context,
      LiveData<ConnectionState> liveData) {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideRemoteConnectionModel(context, liveData), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SpireRemoteServiceManager get() {
    return provideRemoteState(contextProvider.get(), liveDataProvider.get());
  }
}
