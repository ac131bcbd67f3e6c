/*
 * Wires ProjectControl creation into Dagger: three providers are stored at construction, and each
 * get call pulls one value from each before handing them to the static provide method. That static
 * method can be called directly with values already built, and it throws NullPointerException if
 * the module returns null.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.remote.ConnectionStatus;
import com.brirevik.spire.project.manager.LocalProjectControl;
import com.brirevik.spire.project.manager.ProjectControl;
import com.brirevik.spire.project.manager.RemoteProjectControl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies ProjectControl through SpireModule.provideProjectControl. It takes a local control, a
 * remote control and com.brirevik.spire.remote.ConnectionStatus, not the viewmodel class of that
 * name.
 */
public final class ProjectListPresenterFactory implements Factory<ProjectControl> {
  /**
   * Source of the LocalProjectControl, the module's first argument.
   */
  private final Provider<LocalProjectControl> projectListSourceProvider;

  /**
   * Source of the RemoteProjectControl, the module's second argument.
   */
  private final Provider<RemoteProjectControl> projectListFilterProvider;

  /**
   * Source of the remote-package ConnectionStatus, the module's third argument.
   */
  private final Provider<ConnectionStatus> remoteProjectServiceProvider;

  public ProjectListPresenterFactory(Provider<LocalProjectControl> projectListSourceProvider,
      Provider<RemoteProjectControl> projectListFilterProvider,
      Provider<ConnectionStatus> remoteProjectServiceProvider) {
    this.projectListSourceProvider = projectListSourceProvider;
    this.projectListFilterProvider = projectListFilterProvider;
    this.remoteProjectServiceProvider = remoteProjectServiceProvider;
  }

  /**
   * Only wraps the constructor: the providers are stored as given and none is read until get runs.
   */
  public static ProjectListPresenterFactory create(
      Provider<LocalProjectControl> projectListSourceProvider,
      Provider<RemoteProjectControl> projectListFilterProvider,
      Provider<ConnectionStatus> remoteProjectServiceProvider) {
    return new ProjectListPresenterFactory(projectListSourceProvider, projectListFilterProvider, remoteProjectServiceProvider);
  }

  public static ProjectControl provideProjectListPresenter(LocalProjectControl projectListSource,
      RemoteProjectControl projectListFilter, ConnectionStatus remoteProjectService) {
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideProjectControl(projectListSource, projectListFilter, remoteProjectService), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ProjectControl get() {
    // Provider values are fetched in parameter order, so any side effects of those providers
    // happen for the local control first, then the remote control, then the connection status.
    return provideProjectListPresenter(projectListSourceProvider.get(), projectListFilterProvider.get(), remoteProjectServiceProvider.get());
  }
}
