/*
 * Builds a SpireRemoteMessageHandler for Dagger from an Android Context and the
 * SpireSubscriptionHandler, by way of SpireRemoteModule.provideRemoteDiscoveryManager. get()
 * resolves both providers on every call, and the static provideContextService runs the same
 * construction without providers.
 */
package com.brirevik.spire.remote.di;

import android.content.Context;

import com.brirevik.spire.remote.SpireSubscriptionHandler;
import com.brirevik.spire.remote.handler.SpireRemoteMessageHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextServiceFactory implements Factory<SpireRemoteMessageHandler> {
  private final Provider<Context> contextProvider;

  private final Provider<SpireSubscriptionHandler> serviceProvider;

  public ContextServiceFactory(Provider<Context> contextProvider,
      Provider<SpireSubscriptionHandler> serviceProvider) {
    this.contextProvider = contextProvider;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public SpireRemoteMessageHandler get() {
    return provideContextService(contextProvider.get(), serviceProvider.get());
  }

  public static ContextServiceFactory create(Provider<Context> contextProvider,
      Provider<SpireSubscriptionHandler> serviceProvider) {
    return new ContextServiceFactory(contextProvider, serviceProvider);
  }

  public static SpireRemoteMessageHandler provideContextService(Context context,
      SpireSubscriptionHandler service) {
    // A null return from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(SpireRemoteModule.INSTANCE.provideRemoteDiscoveryManager(context, service), "Cannot return null from a non-@Nullable @Provides method");
  }
}
