/*
 * Turns four providers into a RemoteClient for Dagger. get() resolves the subscriber type, Moshi,
 * FileSystemUtils and EncryptionUtils. The static provideConnection then forwards them to
 * SpireRemoteModule.provideSpireRemote and rejects a null result. That static method can also be
 * called directly with values that are already resolved, without any Provider.
 */
package com.brirevik.spire.remote.di;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.project.nativewrapper.EncryptionUtils;
import com.brirevik.spire.remote.RemoteClient;
import com.brirevik.spire.remote.nativewrapper.SubscriberType;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Creates the RemoteClient from the subscriber type, Moshi, FileSystemUtils and
 * EncryptionUtils.
 */
public final class ConnectionFactory implements Factory<RemoteClient> {
  private final Provider<SubscriberType> typeProvider;

  private final Provider<Moshi> moshiProvider;

  /**
   * Supplies the FileSystemUtils that reaches the module as its third argument.
   */
  private final Provider<FileSystemUtils> settingsProvider;

  private final Provider<EncryptionUtils> encryptionProvider;

  public ConnectionFactory(Provider<SubscriberType> typeProvider,
      Provider<Moshi> moshiProvider, Provider<FileSystemUtils> settingsProvider,
      Provider<EncryptionUtils> encryptionProvider) {
    this.typeProvider = typeProvider;
    this.moshiProvider = moshiProvider;
    this.settingsProvider = settingsProvider;
    this.encryptionProvider = encryptionProvider;
  }

  @Override
  public RemoteClient get() {
    // Every call resolves all four providers again, in the same order as provideConnection's
    // parameters, so an unscoped provider yields a fresh object for each RemoteClient.
    return provideConnection(typeProvider.get(), moshiProvider.get(), settingsProvider.get(), encryptionProvider.get());
  }

  public static ConnectionFactory create(Provider<SubscriberType> typeProvider,
      Provider<Moshi> moshiProvider, Provider<FileSystemUtils> settingsProvider,
      Provider<EncryptionUtils> encryptionProvider) {
    return new ConnectionFactory(typeProvider, moshiProvider, settingsProvider, encryptionProvider);
  }

  public static RemoteClient provideConnection(SubscriberType type, Moshi moshi,
      FileSystemUtils settings, EncryptionUtils encryption) {
    // A null from the module becomes a NullPointerException carrying this message instead of a
    // null RemoteClient.
    return Preconditions.checkNotNull(SpireRemoteModule.INSTANCE.provideSpireRemote(type, moshi, settings, encryption), "Cannot return null from a non-@Nullable @Provides method");
  }
}
