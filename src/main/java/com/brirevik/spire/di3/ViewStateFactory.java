/*
 * Supplies a ProjectSyncSubscriber from a SpireSubscriptionHandler and a ProjectSyncBackgroundJob
 * via SpireModule.INSTANCE.provideSubscriptionProjectSyncer. get() resolves both providers each
 * time; the static provideTransportState takes the two objects directly and applies the same null
 * check.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.manager.ProjectSyncBackgroundJob;
import com.brirevik.spire.project.manager.ProjectSyncSubscriber;
import com.brirevik.spire.remote.SpireSubscriptionHandler;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ViewStateFactory implements Factory<ProjectSyncSubscriber> {
  private final Provider<SpireSubscriptionHandler> remoteSettings;

  private final Provider<ProjectSyncBackgroundJob> presenterState;

  public ViewStateFactory(Provider<SpireSubscriptionHandler> remoteSettings,
      Provider<ProjectSyncBackgroundJob> presenterState) {
    this.remoteSettings = remoteSettings;
    this.presenterState = presenterState;
  }

  public static ViewStateFactory create(Provider<SpireSubscriptionHandler> remoteSettings,
      Provider<ProjectSyncBackgroundJob> presenterState) {
    return new ViewStateFactory(remoteSettings, presenterState);
  }

  public static ProjectSyncSubscriber provideTransportState(
      SpireSubscriptionHandler remoteSettings, ProjectSyncBackgroundJob presenterState) {
    // If the module returns null, checkNotNull throws a NullPointerException with this message.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideSubscriptionProjectSyncer(remoteSettings, presenterState), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ProjectSyncSubscriber get() {
    // remoteSettings is resolved before presenterState, so if the first throws, the background job
    // provider is not asked.
    return provideTransportState(remoteSettings.get(), presenterState.get());
  }
}
