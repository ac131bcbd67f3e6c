package com.brirevik.spire.network.di;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.common.network.FileDownloader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import k.c0;

/**
 * Supplies FileDownloader from FileSystemUtils and a c0.a via NetworkModule.provideFileDownloader.
 */
public final class WifiRepositoryFactory implements Factory<FileDownloader> {
  private final Provider<FileSystemUtils> utilsProvider;

  private final Provider<c0.a> clientBuilderProvider;

  public WifiRepositoryFactory(Provider<FileSystemUtils> utilsProvider,
      Provider<c0.a> clientBuilderProvider) {
    this.utilsProvider = utilsProvider;
    this.clientBuilderProvider = clientBuilderProvider;
  }

  public static WifiRepositoryFactory create(Provider<FileSystemUtils> utilsProvider,
      Provider<c0.a> clientBuilderProvider) {
    return new WifiRepositoryFactory(utilsProvider, clientBuilderProvider);
  }

  public static FileDownloader provideWifiRepository(FileSystemUtils utils,
      c0.a clientBuilder) {
    // Null from provideFileDownloader throws NullPointerException with this message.
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideFileDownloader(utils, clientBuilder), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public FileDownloader get() {
    // A c0.a is taken from its provider on every get, after utils.
    return provideWifiRepository(this.utilsProvider.get(), this.clientBuilderProvider.get());
  }
}
