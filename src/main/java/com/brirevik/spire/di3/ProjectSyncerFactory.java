/*
 * Supplies a ProjectMetadataRepository from SpireModule.provideCombinedProjectMetadataStore, which
 * combines a remote-package ConnectionStatus with a local and a remote metadata store. The
 * providers are kept from construction and read again on every get, then passed to the static
 * provide method, which raises NullPointerException if the module returns null.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.remote.ConnectionStatus;
import com.brirevik.spire.project.repository.LocalProjectMetadataStore;
import com.brirevik.spire.project.repository.ProjectMetadataRepository;
import com.brirevik.spire.project.repository.RemoteProjectMetadataStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProjectSyncerFactory implements Factory<ProjectMetadataRepository> {
  /**
   * Source of the ConnectionStatus from com.brirevik.spire.remote, the module's first argument.
   */
  private final Provider<ConnectionStatus> remoteProjectServiceProvider;

  /**
   * Source of the LocalProjectMetadataStore, the module's second argument.
   */
  private final Provider<LocalProjectMetadataStore> projectStoreProvider;

  /**
   * Source of the RemoteProjectMetadataStore, the module's third argument.
   */
  private final Provider<RemoteProjectMetadataStore> projectCloudStoreProvider;

  public ProjectSyncerFactory(Provider<ConnectionStatus> remoteProjectServiceProvider,
      Provider<LocalProjectMetadataStore> projectStoreProvider,
      Provider<RemoteProjectMetadataStore> projectCloudStoreProvider) {
    this.remoteProjectServiceProvider = remoteProjectServiceProvider;
    this.projectStoreProvider = projectStoreProvider;
    this.projectCloudStoreProvider = projectCloudStoreProvider;
  }

  public static ProjectSyncerFactory create(
      Provider<ConnectionStatus> remoteProjectServiceProvider,
      Provider<LocalProjectMetadataStore> projectStoreProvider,
      Provider<RemoteProjectMetadataStore> projectCloudStoreProvider) {
    return new ProjectSyncerFactory(remoteProjectServiceProvider, projectStoreProvider, projectCloudStoreProvider);
  }

  /**
   * Usable without a factory instance when the caller already holds all three values.
   */
  public static ProjectMetadataRepository provideProjectSyncer(
      ConnectionStatus remoteProjectService, LocalProjectMetadataStore projectStore,
      RemoteProjectMetadataStore projectCloudStore) {
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideCombinedProjectMetadataStore(remoteProjectService, projectStore, projectCloudStore), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ProjectMetadataRepository get() {
    // Providers are read in argument order: connection status first, then the local store, then
    // the remote store.
    return provideProjectSyncer(remoteProjectServiceProvider.get(), projectStoreProvider.get(), projectCloudStoreProvider.get());
  }
}
