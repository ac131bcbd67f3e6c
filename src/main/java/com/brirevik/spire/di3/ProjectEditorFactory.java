/*
 * Supplies a ProjectSyncBackgroundJob through SpireModule.provideProjectSyncBackgroundJob, fed by
 * a ProjectSyncer and a ContextProvider taken from injected providers. Each get call fetches both
 * values again and passes them to the static provide method, which callers can also use directly
 * when they already hold the two values.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.h.coroutine.ContextProvider;
import com.brirevik.spire.project.manager.ProjectSyncBackgroundJob;
import com.brirevik.spire.project.repository.ProjectSyncer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProjectEditorFactory implements Factory<ProjectSyncBackgroundJob> {
  /**
   * Yields the ProjectSyncer passed to the module as its first argument.
   */
  private final Provider<ProjectSyncer> projectFileStoreProvider;

  /**
   * Yields the ContextProvider passed to the module as its second argument.
   */
  private final Provider<ContextProvider> preferencesStoreProvider;

  public ProjectEditorFactory(Provider<ProjectSyncer> projectFileStoreProvider,
      Provider<ContextProvider> preferencesStoreProvider) {
    this.projectFileStoreProvider = projectFileStoreProvider;
    this.preferencesStoreProvider = preferencesStoreProvider;
  }

  public static ProjectEditorFactory create(
      Provider<ProjectSyncer> projectFileStoreProvider,
      Provider<ContextProvider> preferencesStoreProvider) {
    return new ProjectEditorFactory(projectFileStoreProvider, preferencesStoreProvider);
  }

  public static ProjectSyncBackgroundJob provideProjectEditor(ProjectSyncer projectFileStore,
      ContextProvider preferencesStore) {
    // A null result from the module raises NullPointerException here and never reaches the caller.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideProjectSyncBackgroundJob(projectFileStore, preferencesStore), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ProjectSyncBackgroundJob get() {
    return provideProjectEditor(projectFileStoreProvider.get(), preferencesStoreProvider.get());
  }
}
