/*
 * Derives a WaveformStreamHandler from the SpireSubscriptionHandler alone, through
 * SpireRemoteModule.provideEventSubscriber, and resolves that single provider on every get().
 */
package com.brirevik.spire.remote.di;

import com.brirevik.spire.remote.SpireSubscriptionHandler;
import com.brirevik.spire.remote.WaveformStreamHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ServiceFactory implements Factory<WaveformStreamHandler> {
  private final Provider<SpireSubscriptionHandler> serviceProvider;

  public ServiceFactory(Provider<SpireSubscriptionHandler> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public WaveformStreamHandler get() {
    return provideService(serviceProvider.get());
  }

  public static ServiceFactory create(Provider<SpireSubscriptionHandler> serviceProvider) {
    return new ServiceFactory(serviceProvider);
  }

  public static WaveformStreamHandler provideService(
      SpireSubscriptionHandler service) {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(SpireRemoteModule.INSTANCE.provideEventSubscriber(service), "Cannot return null from a non-@Nullable @Provides method");
  }
}
