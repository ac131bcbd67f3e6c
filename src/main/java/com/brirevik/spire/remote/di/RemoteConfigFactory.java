/*
 * Produces the SpireSubscriptionHandler that five other factories here take as input:
 * ActionHandlerFactory, ContextServiceFactory, ControllerFactory, ServiceFactory and
 * RemoteClientFactory. get() resolves Moshi, the subscriber type, the LiveData<ConnectionState>
 * and a ContextProvider. provideRemoteConfig forwards them to
 * SpireRemoteModule.provideSpireSubscriptionHandler in that order.
 */
package com.brirevik.spire.remote.di;

import androidx.lifecycle.LiveData;

import com.brirevik.spire.remote.ConnectionState;
import com.brirevik.spire.remote.SpireSubscriptionHandler;
import com.brirevik.spire.h.coroutine.ContextProvider;
import com.brirevik.spire.remote.nativewrapper.SubscriberType;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RemoteConfigFactory implements Factory<SpireSubscriptionHandler> {
  private final Provider<Moshi> moshiProvider;

  private final Provider<SubscriberType> typeProvider;

  private final Provider<LiveData<ConnectionState>> dataProvider;

  /**
   * Supplies the ContextProvider passed to the module as its fourth argument.
   */
  private final Provider<ContextProvider> analyticsProvider;

  public RemoteConfigFactory(Provider<Moshi> moshiProvider,
      Provider<SubscriberType> typeProvider, Provider<LiveData<ConnectionState>> dataProvider,
      Provider<ContextProvider> analyticsProvider) {
    this.moshiProvider = moshiProvider;
    this.typeProvider = typeProvider;
    this.dataProvider = dataProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public SpireSubscriptionHandler get() {
    return provideRemoteConfig(moshiProvider.get(), typeProvider.get(), dataProvider.get(), analyticsProvider.get());
  }

  public static RemoteConfigFactory create(Provider<Moshi> moshiProvider,
      Provider<SubscriberType> typeProvider, Provider<LiveData<ConnectionState>> dataProvider,
      Provider<ContextProvider> analyticsProvider) {
    return new RemoteConfigFactory(moshiProvider, typeProvider, dataProvider, analyticsProvider);
  }

  public static SpireSubscriptionHandler provideRemoteConfig(Moshi moshi, SubscriberType type,
      LiveData<ConnectionState> data, ContextProvider analytics) {
    // Fails with a NullPointerException and this message when the module returns null.
    return Preconditions.checkNotNull(SpireRemoteModule.INSTANCE.provideSpireSubscriptionHandler(moshi, type, data, analytics), "Cannot return null from a non-@Nullable @Provides method");
  }
}
