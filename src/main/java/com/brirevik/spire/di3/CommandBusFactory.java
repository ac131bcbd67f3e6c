/*
 * Supplies a CurrentProjectHolder to Dagger by resolving five dependency providers and passing the
 * objects to SpireModule.INSTANCE.provideConcreteProjectModelProvider. Both paths end in the same
 * module call: the instance path (create, then get) and the static provideDispatcher path, which
 * lets callers that already hold the five objects skip the providers. Field names do not match the
 * types they supply, for example remoteSettings yields a SpireSubscriptionHandler, so go by the
 * declared types when rewiring.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.model.CurrentProjectHolder;
import com.brirevik.spire.project.nativewrapper.TrackColorProvider;
import com.brirevik.spire.project.manager.RemoteProjectIdTracker;
import com.brirevik.spire.project.repository.ProjectMetadataRepository;
import com.brirevik.spire.remote.SpireSubscriptionHandler;

import com.squareup.moshi.Moshi;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommandBusFactory implements Factory<CurrentProjectHolder> {
  private final Provider<SpireSubscriptionHandler> remoteSettings;

  private final Provider<ProjectMetadataRepository> featureStore;

  private final Provider<RemoteProjectIdTracker> eventStore;

  private final Provider<Moshi> moshi;

  private final Provider<TrackColorProvider> nativeProject;

  public CommandBusFactory(Provider<SpireSubscriptionHandler> remoteSettings,
      Provider<ProjectMetadataRepository> featureStore,
      Provider<RemoteProjectIdTracker> eventStore, Provider<Moshi> moshi,
      Provider<TrackColorProvider> nativeProject) {
    this.remoteSettings = remoteSettings;
    this.featureStore = featureStore;
    this.eventStore = eventStore;
    this.moshi = moshi;
    this.nativeProject = nativeProject;
  }

  public static CommandBusFactory create(Provider<SpireSubscriptionHandler> remoteSettings,
      Provider<ProjectMetadataRepository> featureStore,
      Provider<RemoteProjectIdTracker> eventStore, Provider<Moshi> moshi,
      Provider<TrackColorProvider> nativeProject) {
    return new CommandBusFactory(remoteSettings, featureStore, eventStore, moshi, nativeProject);
  }

  public static CurrentProjectHolder provideDispatcher(SpireSubscriptionHandler remoteSettings,
      ProjectMetadataRepository featureStore, RemoteProjectIdTracker eventStore, Moshi moshi,
      TrackColorProvider nativeProject) {
    // If the module call returns null, checkNotNull throws a NullPointerException with the message
    // below, so a caller never receives null here.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideConcreteProjectModelProvider(remoteSettings, featureStore, eventStore, moshi, nativeProject), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public CurrentProjectHolder get() {
    // Each call resolves all five providers in argument order. Whether the returned objects are
    // fresh or shared depends on how each provider is bound, not on this factory.
    return provideDispatcher(remoteSettings.get(), featureStore.get(), eventStore.get(), moshi.get(), nativeProject.get());
  }
}
