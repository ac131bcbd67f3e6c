/*
 * Creates a RemoteProjectControl from a RemoteRequests through
 * SpireModule.INSTANCE.provideRemoteProjectControl, resolving the RemoteRequests provider on every
 * get().
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.manager.RemoteProjectControl;
import com.brirevik.spire.remote.RemoteRequests;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SessionFactory implements Factory<RemoteProjectControl> {
  private final Provider<RemoteRequests> remoteService;

  public SessionFactory(Provider<RemoteRequests> remoteService) {
    this.remoteService = remoteService;
  }

  public static SessionFactory create(Provider<RemoteRequests> remoteService) {
    return new SessionFactory(remoteService);
  }

  public static RemoteProjectControl provideSessionManager(RemoteRequests remoteService) {
    // The module must not return null; if it does, checkNotNull throws a NullPointerException with
    // the message.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideRemoteProjectControl(remoteService), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RemoteProjectControl get() {
    return provideSessionManager(remoteService.get());
  }
}
