/*
 * Dagger binding for FileDownloader whose get() resolves both providers and delegates through the
 * static provideWifiRepository, so the same null check applies whether the value is built from
 * providers or from ready arguments.
 */
package com.brirevik.spire.network.di;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.common.network.FileDownloader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

/**
 * Supplies FileDownloader from FileSystemUtils and an OkHttpClient.Builder via NetworkModule.provideFileDownloader.
 */
public final class WifiRepositoryFactory implements Factory<FileDownloader> {
  /**
   * Supplies the FileSystemUtils, the module's first argument.
   */
  private final Provider<FileSystemUtils> utilsProvider;

  /**
   * Supplies the OkHttpClient.Builder; the module receives the builder rather than a built client.
   */
  private final Provider<OkHttpClient.Builder> clientBuilderProvider;

  public WifiRepositoryFactory(Provider<FileSystemUtils> utilsProvider,
      Provider<OkHttpClient.Builder> clientBuilderProvider) {
    this.utilsProvider = utilsProvider;
    this.clientBuilderProvider = clientBuilderProvider;
  }

  public static WifiRepositoryFactory create(Provider<FileSystemUtils> utilsProvider,
      Provider<OkHttpClient.Builder> clientBuilderProvider) {
    return new WifiRepositoryFactory(utilsProvider, clientBuilderProvider);
  }

  /**
   * A null module result throws NullPointerException with the given message instead of yielding a
   * null downloader.
   */
  public static FileDownloader provideWifiRepository(FileSystemUtils utils,
      OkHttpClient.Builder clientBuilder) {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideFileDownloader(utils, clientBuilder), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public FileDownloader get() {
    // An OkHttpClient.Builder is taken from its provider on every get, after utils.
    return provideWifiRepository(this.utilsProvider.get(), this.clientBuilderProvider.get());
  }
}
