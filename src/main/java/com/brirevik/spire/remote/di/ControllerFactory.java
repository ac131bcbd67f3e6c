/*
 * Wires the heartbeat manager from three inputs. get() fetches RemoteRequests, the RemoteClient
 * and the SpireSubscriptionHandler. provideController passes them, in that order, to
 * SpireRemoteModule.provideHeartbeatManager. The static method does the construction and the null
 * check, so it can build a manager from ready-made values too.
 */
package com.brirevik.spire.remote.di;

import com.brirevik.spire.remote.RemoteClient;
import com.brirevik.spire.remote.RemoteRequests;
import com.brirevik.spire.remote.SpireRemoteHeartbeatManager;
import com.brirevik.spire.remote.SpireSubscriptionHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds SpireRemoteHeartbeatManager from RemoteRequests, the RemoteClient and the
 * subscription handler.
 */
public final class ControllerFactory implements Factory<SpireRemoteHeartbeatManager> {
  private final Provider<RemoteRequests> serviceProvider;

  private final Provider<RemoteClient> connectionProvider;

  private final Provider<SpireSubscriptionHandler> stateProvider;

  public ControllerFactory(Provider<RemoteRequests> serviceProvider,
      Provider<RemoteClient> connectionProvider,
      Provider<SpireSubscriptionHandler> stateProvider) {
    this.serviceProvider = serviceProvider;
    this.connectionProvider = connectionProvider;
    this.stateProvider = stateProvider;
  }

  @Override
  public SpireRemoteHeartbeatManager get() {
    // The three providers are resolved left to right before the module is called, so an exception
    // thrown inside one of them surfaces here and no manager is built.
    return provideController(serviceProvider.get(), connectionProvider.get(), stateProvider.get());
  }

  public static ControllerFactory create(Provider<RemoteRequests> serviceProvider,
      Provider<RemoteClient> connectionProvider,
      Provider<SpireSubscriptionHandler> stateProvider) {
    return new ControllerFactory(serviceProvider, connectionProvider, stateProvider);
  }

  public static SpireRemoteHeartbeatManager provideController(RemoteRequests service,
      RemoteClient connection, SpireSubscriptionHandler state) {
    // A null manager from the module is rejected here with a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(SpireRemoteModule.INSTANCE.provideHeartbeatManager(service, connection, state), "Cannot return null from a non-@Nullable @Provides method");
  }
}
