/*
 * Supplies a FeatureStore to Dagger: get() pulls one SpireSubscriptionHandler and one
 * LiveData<ConnectionState> from its providers and hands them to
 * SpireRemoteModule.provideFeaturesModel. Apart from the two providers, the factory keeps no
 * state.
 */
package com.brirevik.spire.remote.di;

import androidx.lifecycle.LiveData;

import com.brirevik.spire.remote.ConnectionState;
import com.brirevik.spire.remote.SpireSubscriptionHandler;
import com.brirevik.spire.remote.features.FeatureStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ActionHandlerFactory implements Factory<FeatureStore> {
  private final Provider<SpireSubscriptionHandler> serviceProvider;

  private final Provider<LiveData<ConnectionState>> dataProvider;

  public ActionHandlerFactory(Provider<SpireSubscriptionHandler> serviceProvider,
      Provider<LiveData<ConnectionState>> dataProvider) {
    this.serviceProvider = serviceProvider;
    this.dataProvider = dataProvider;
  }

  @Override
  public FeatureStore get() {
    return provideActionHandler(serviceProvider.get(), dataProvider.get());
  }

  public static ActionHandlerFactory create(Provider<SpireSubscriptionHandler> serviceProvider,
      Provider<LiveData<ConnectionState>> dataProvider) {
    return new ActionHandlerFactory(serviceProvider, dataProvider);
  }

  public static FeatureStore provideActionHandler(
      SpireSubscriptionHandler service, LiveData<ConnectionState> data) {
    // If the module returns null, Preconditions.checkNotNull throws a NullPointerException with
    // this message, so callers never receive a null FeatureStore.
    return Preconditions.checkNotNull(SpireRemoteModule.INSTANCE.provideFeaturesModel(service, data), "Cannot return null from a non-@Nullable @Provides method");
  }
}
