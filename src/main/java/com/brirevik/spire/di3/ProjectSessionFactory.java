/*
 * Supplies a LocalProjectStore by passing a LocalProjectMetadataStore, a FileSystemUtils, a
 * ProjectUtils and a LocalProjectNotesStore to SpireModule.provideProjectMetadataMerger. The four
 * providers are captured at construction, and get reads each one once per call and delegates to
 * the static provide method. That method turns a null module result into NullPointerException.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.project.utils.ProjectUtils;
import com.brirevik.spire.project.repository.LocalProjectMetadataStore;
import com.brirevik.spire.project.repository.LocalProjectNotesStore;
import com.brirevik.spire.project.repository.LocalProjectStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProjectSessionFactory implements Factory<LocalProjectStore> {
  /**
   * Source of the LocalProjectMetadataStore, the module's first argument.
   */
  private final Provider<LocalProjectMetadataStore> projectStoreProvider;

  /**
   * Source of the FileSystemUtils, the module's second argument.
   */
  private final Provider<FileSystemUtils> threadUtilsProvider;

  /**
   * Source of the ProjectUtils, the module's third argument.
   */
  private final Provider<ProjectUtils> projectUtilsProvider;

  /**
   * Source of the LocalProjectNotesStore, the module's fourth argument.
   */
  private final Provider<LocalProjectNotesStore> projectHistoryProvider;

  public ProjectSessionFactory(Provider<LocalProjectMetadataStore> projectStoreProvider,
      Provider<FileSystemUtils> threadUtilsProvider, Provider<ProjectUtils> projectUtilsProvider,
      Provider<LocalProjectNotesStore> projectHistoryProvider) {
    this.projectStoreProvider = projectStoreProvider;
    this.threadUtilsProvider = threadUtilsProvider;
    this.projectUtilsProvider = projectUtilsProvider;
    this.projectHistoryProvider = projectHistoryProvider;
  }

  public static ProjectSessionFactory create(Provider<LocalProjectMetadataStore> projectStoreProvider,
      Provider<FileSystemUtils> threadUtilsProvider, Provider<ProjectUtils> projectUtilsProvider,
      Provider<LocalProjectNotesStore> projectHistoryProvider) {
    return new ProjectSessionFactory(projectStoreProvider, threadUtilsProvider, projectUtilsProvider, projectHistoryProvider);
  }

  /**
   * Static path for callers that already hold all four values, with the same null check as get.
   */
  public static LocalProjectStore provideProjectSession(LocalProjectMetadataStore projectStore,
      FileSystemUtils threadUtils, ProjectUtils projectUtils,
      LocalProjectNotesStore projectHistory) {
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideProjectMetadataMerger(projectStore, threadUtils, projectUtils, projectHistory), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public LocalProjectStore get() {
    // This class keeps no store between calls: each call returns whatever the module builds from
    // the provider values fetched at that moment.
    return provideProjectSession(projectStoreProvider.get(), threadUtilsProvider.get(), projectUtilsProvider.get(), projectHistoryProvider.get());
  }
}
