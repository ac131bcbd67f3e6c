/*
 * Supplies a RemoteProjectAudioRepository built by
 * SpireModule.INSTANCE.provideRemoteProjectAudioRepository from an AudioFileLoader and a
 * ConnectionStatus. The same two types, in the same order, pass through the constructor, create,
 * the static provider method and get(). A change to the module signature must therefore be
 * mirrored in all four places.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.repository.RemoteProjectAudioRepository;
import com.brirevik.spire.remote.AudioFileLoader;
import com.brirevik.spire.remote.ConnectionStatus;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RemoteProjectAudioRepositoryFactory implements Factory<RemoteProjectAudioRepository> {
  private final Provider<AudioFileLoader> remoteClient;

  private final Provider<ConnectionStatus> remoteState;

  public RemoteProjectAudioRepositoryFactory(Provider<AudioFileLoader> remoteClient, Provider<ConnectionStatus> remoteState) {
    this.remoteClient = remoteClient;
    this.remoteState = remoteState;
  }

  public static RemoteProjectAudioRepositoryFactory create(Provider<AudioFileLoader> remoteClient,
      Provider<ConnectionStatus> remoteState) {
    return new RemoteProjectAudioRepositoryFactory(remoteClient, remoteState);
  }

  public static RemoteProjectAudioRepository provideRemoteProjectAudioRepository(AudioFileLoader remoteClient,
      ConnectionStatus remoteState) {
    // checkNotNull throws a NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideRemoteProjectAudioRepository(remoteClient, remoteState), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RemoteProjectAudioRepository get() {
    return provideRemoteProjectAudioRepository(remoteClient.get(), remoteState.get());
  }
}
