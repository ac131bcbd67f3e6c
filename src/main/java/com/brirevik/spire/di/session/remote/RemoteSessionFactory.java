/*
 * Builds a MasterAssistantCommandSender around a RemoteRequests instance by calling its
 * constructor directly, with no module call in between. get() resolves the RemoteRequests provider
 * on each call.
 */
package com.brirevik.spire.di.session.remote;

import com.brirevik.spire.remote.RemoteRequests;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoteSessionFactory implements Factory<MasterAssistantCommandSender> {
  private final Provider<RemoteRequests> remoteProvider;

  public RemoteSessionFactory(Provider<RemoteRequests> remoteProvider) {
    this.remoteProvider = remoteProvider;
  }

  public static RemoteSessionFactory create(Provider<RemoteRequests> remoteProvider) {
    return new RemoteSessionFactory(remoteProvider);
  }

  public static MasterAssistantCommandSender provideRemoteSession(RemoteRequests remote) {
    // Because it calls the constructor, this yields a new sender on every call and does no null
    // check, unlike the module-backed factories.
    return new MasterAssistantCommandSender(remote);
  }

  @Override
  public MasterAssistantCommandSender get() {
    return provideRemoteSession(remoteProvider.get());
  }
}
