/*
 * Supplies a LocalProjectMetadataStore built by SpireModule.provideLocalProjectMetadataStore from
 * a Moshi JSON instance, a FileSystemUtils and a TrackColorProvider. Each get call reads all three
 * providers and forwards their values through the static provide method, which turns a null module
 * result into NullPointerException.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.project.nativewrapper.TrackColorProvider;
import com.brirevik.spire.project.repository.LocalProjectMetadataStore;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProjectStoreFactory implements Factory<LocalProjectMetadataStore> {
  /**
   * Source of the Moshi instance, the module's first argument.
   */
  private final Provider<Moshi> moshiProvider;

  /**
   * Source of the FileSystemUtils, the module's second argument.
   */
  private final Provider<FileSystemUtils> threadUtilsProvider;

  /**
   * Source of the TrackColorProvider, the module's third argument.
   */
  private final Provider<TrackColorProvider> nativeProjectWrapperProvider;

  public ProjectStoreFactory(Provider<Moshi> moshiProvider,
      Provider<FileSystemUtils> threadUtilsProvider,
      Provider<TrackColorProvider> nativeProjectWrapperProvider) {
    this.moshiProvider = moshiProvider;
    this.threadUtilsProvider = threadUtilsProvider;
    this.nativeProjectWrapperProvider = nativeProjectWrapperProvider;
  }

  public static ProjectStoreFactory create(Provider<Moshi> moshiProvider,
      Provider<FileSystemUtils> threadUtilsProvider,
      Provider<TrackColorProvider> nativeProjectWrapperProvider) {
    return new ProjectStoreFactory(moshiProvider, threadUtilsProvider, nativeProjectWrapperProvider);
  }

  public static LocalProjectMetadataStore provideProjectStore(Moshi moshi,
      FileSystemUtils threadUtils, TrackColorProvider nativeProjectWrapper) {
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideLocalProjectMetadataStore(moshi, threadUtils, nativeProjectWrapper), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public LocalProjectMetadataStore get() {
    // Nothing is cached here, so each call may produce a distinct store unless the module or an
    // enclosing scope reuses one.
    return provideProjectStore(moshiProvider.get(), threadUtilsProvider.get(), nativeProjectWrapperProvider.get());
  }
}
