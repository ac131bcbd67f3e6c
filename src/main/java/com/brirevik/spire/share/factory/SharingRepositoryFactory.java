/*
 * Connects five dependencies to ShareModule.INSTANCE.newProjectImporter along two paths. get()
 * resolves the stored providers, while the static provideProjectImporter takes ready instances and
 * performs both the module call and the null check. The constructor and create() do no validation,
 * so a null provider is only noticed when get() calls it. Each get() runs the module method again
 * and returns whatever it yields.
 */
package com.brirevik.spire.share.factory;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.h.coroutine.ContextProvider;
import com.brirevik.spire.project.repository.ProjectMetadataRepository;
import com.brirevik.spire.project.repository.ProjectRepository;
import com.brirevik.spire.sharing.project.ProjectImporter;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a ProjectImporter built by ShareModule.newProjectImporter. The five providers are
 * held unresolved until get() runs.
 */
public final class SharingRepositoryFactory implements Factory<ProjectImporter> {
  private final Provider<FileSystemUtils> fileSystemUtilsProvider;

  private final Provider<Moshi> moshiProvider;

  private final Provider<ProjectRepository> projectRepositoryProvider;

  /**
   * Holds a Provider of the ContextProvider type, not of an Android Context. The resolved value
   * becomes the fourth argument to newProjectImporter.
   */
  private final Provider<ContextProvider> contextProvider;

  private final Provider<ProjectMetadataRepository> projectMetadataRepositoryProvider;

  public SharingRepositoryFactory(Provider<FileSystemUtils> fileSystemUtilsProvider,
      Provider<Moshi> moshiProvider, Provider<ProjectRepository> projectRepositoryProvider,
      Provider<ContextProvider> contextProvider,
      Provider<ProjectMetadataRepository> projectMetadataRepositoryProvider) {
    this.fileSystemUtilsProvider = fileSystemUtilsProvider;
    this.moshiProvider = moshiProvider;
    this.projectRepositoryProvider = projectRepositoryProvider;
    this.contextProvider = contextProvider;
    this.projectMetadataRepositoryProvider = projectMetadataRepositoryProvider;
  }

  @Override
  public ProjectImporter get() {
    // Providers are resolved left to right: file system utils, Moshi, project repository,
    // ContextProvider, then metadata repository. An exception from one leaves the rest
    // unrequested.
    return provideProjectImporter(fileSystemUtilsProvider.get(), moshiProvider.get(), projectRepositoryProvider.get(), contextProvider.get(), projectMetadataRepositoryProvider.get());
  }

  public static SharingRepositoryFactory create(Provider<FileSystemUtils> fileSystemUtilsProvider,
      Provider<Moshi> moshiProvider, Provider<ProjectRepository> projectRepositoryProvider,
      Provider<ContextProvider> contextProvider,
      Provider<ProjectMetadataRepository> projectMetadataRepositoryProvider) {
    return new SharingRepositoryFactory(fileSystemUtilsProvider, moshiProvider, projectRepositoryProvider, contextProvider, projectMetadataRepositoryProvider);
  }

  public static ProjectImporter provideProjectImporter(FileSystemUtils fileSystemUtils,
      Moshi moshi, ProjectRepository projectRepository, ContextProvider contextProvider,
      ProjectMetadataRepository projectMetadataRepository) {
    // checkNotNull either returns a non-null ProjectImporter or throws a NullPointerException with
    // this message, so neither this method nor get() yields null.
    return Preconditions.checkNotNull(ShareModule.INSTANCE.newProjectImporter(fileSystemUtils, moshi, projectRepository, contextProvider, projectMetadataRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
