/*
 * Creates a ProjectBounceController by calling SpireModule.INSTANCE.provideRemoteSubscriptionModel
 * with a RemoteRequests and a SpireSubscriptionHandler, in that order. get() resolves both
 * providers, and the static provideProjectBounceController lets callers pass objects they already
 * hold.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.manager.ProjectBounceController;
import com.brirevik.spire.remote.RemoteRequests;
import com.brirevik.spire.remote.SpireSubscriptionHandler;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProjectBounceControllerFactory implements Factory<ProjectBounceController> {
  private final Provider<RemoteRequests> remoteService;

  private final Provider<SpireSubscriptionHandler> remoteSettings;

  public ProjectBounceControllerFactory(Provider<RemoteRequests> remoteService,
      Provider<SpireSubscriptionHandler> remoteSettings) {
    this.remoteService = remoteService;
    this.remoteSettings = remoteSettings;
  }

  public static ProjectBounceControllerFactory create(Provider<RemoteRequests> remoteService,
      Provider<SpireSubscriptionHandler> remoteSettings) {
    return new ProjectBounceControllerFactory(remoteService, remoteSettings);
  }

  public static ProjectBounceController provideProjectBounceController(RemoteRequests remoteService,
      SpireSubscriptionHandler remoteSettings) {
    // The module may not return null here; if it does, checkNotNull throws a NullPointerException
    // with the message instead.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideRemoteSubscriptionModel(remoteService, remoteSettings), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ProjectBounceController get() {
    // remoteService is resolved before remoteSettings; if it throws, the second provider is never
    // asked.
    return provideProjectBounceController(remoteService.get(), remoteSettings.get());
  }
}
