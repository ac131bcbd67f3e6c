/*
 * Produces a RemoteProjectMetadataStore by passing a Moshi instance and a RemoteRequests to
 * SpireModule.INSTANCE.provideRemoteProjectMetadataStore. get() resolves both providers on each
 * call, and the static provideRepository accepts the objects directly.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.repository.RemoteProjectMetadataStore;
import com.brirevik.spire.remote.RemoteRequests;

import com.squareup.moshi.Moshi;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryFactory implements Factory<RemoteProjectMetadataStore> {
  private final Provider<Moshi> moshi;

  private final Provider<RemoteRequests> remoteService;

  public RepositoryFactory(Provider<Moshi> moshi, Provider<RemoteRequests> remoteService) {
    this.moshi = moshi;
    this.remoteService = remoteService;
  }

  public static RepositoryFactory create(Provider<Moshi> moshi,
      Provider<RemoteRequests> remoteService) {
    return new RepositoryFactory(moshi, remoteService);
  }

  public static RemoteProjectMetadataStore provideRepository(Moshi moshi,
      RemoteRequests remoteService) {
    // If the module returns a null store, this throws a NullPointerException instead of returning.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideRemoteProjectMetadataStore(moshi, remoteService), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RemoteProjectMetadataStore get() {
    return provideRepository(moshi.get(), remoteService.get());
  }
}
