/*
 * Builds a RemoteProjectStore from five collaborators, passed in this order to
 * SpireModule.INSTANCE.provideRemoteProjectRepository: RemoteRequests, an AudioFileLoader, a
 * RemoteProjectMetadataStore, a RemoteProjectAudioRepository and a RemoteProjectNotesStore. The
 * metadata store and audio repository types are also what RepositoryFactory and
 * RemoteProjectAudioRepositoryFactory produce, so those factories may sit behind the providers.
 * Field names do not follow the types: remoteSettings supplies the AudioFileLoader, presenter the
 * audio repository and session the notes store.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.repository.RemoteProjectAudioRepository;
import com.brirevik.spire.project.repository.RemoteProjectMetadataStore;
import com.brirevik.spire.project.repository.RemoteProjectNotesStore;
import com.brirevik.spire.project.repository.RemoteProjectStore;
import com.brirevik.spire.remote.AudioFileLoader;
import com.brirevik.spire.remote.RemoteRequests;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UseCaseFactory implements Factory<RemoteProjectStore> {
  private final Provider<RemoteRequests> remoteService;

  private final Provider<AudioFileLoader> remoteSettings;

  private final Provider<RemoteProjectMetadataStore> repository;

  private final Provider<RemoteProjectAudioRepository> presenter;

  private final Provider<RemoteProjectNotesStore> session;

  public UseCaseFactory(Provider<RemoteRequests> remoteService,
      Provider<AudioFileLoader> remoteSettings,
      Provider<RemoteProjectMetadataStore> repository,
      Provider<RemoteProjectAudioRepository> presenter,
      Provider<RemoteProjectNotesStore> session) {
    this.remoteService = remoteService;
    this.remoteSettings = remoteSettings;
    this.repository = repository;
    this.presenter = presenter;
    this.session = session;
  }

  public static UseCaseFactory create(Provider<RemoteRequests> remoteService,
      Provider<AudioFileLoader> remoteSettings,
      Provider<RemoteProjectMetadataStore> repository,
      Provider<RemoteProjectAudioRepository> presenter,
      Provider<RemoteProjectNotesStore> session) {
    return new UseCaseFactory(remoteService, remoteSettings, repository, presenter, session);
  }

  public static RemoteProjectStore provideUseCase(RemoteRequests remoteService,
      AudioFileLoader remoteSettings, RemoteProjectMetadataStore repository,
      RemoteProjectAudioRepository presenter, RemoteProjectNotesStore session) {
    // A null repository from the module raises a NullPointerException with this message.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideRemoteProjectRepository(remoteService, remoteSettings, repository, presenter, session), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RemoteProjectStore get() {
    // All five providers are resolved on every call, left to right; if one throws, the rest are
    // skipped.
    return provideUseCase(remoteService.get(), remoteSettings.get(), repository.get(), presenter.get(), session.get());
  }
}
