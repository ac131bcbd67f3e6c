/*
 * Feeds six dependencies into ShareModule.INSTANCE.newProjectExporter, whose result is typed
 * AudioImportManager. get() resolves the stored providers and delegates to the static
 * provideAudioImportManager. That method performs the module call and the null check, and it can
 * also be used with ready instances. The constructor and create() store the providers without
 * checking them.
 */
package com.brirevik.spire.share.factory;

import android.content.Context;

import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.remote.ConnectionStatus;
import com.brirevik.spire.project.repository.ProjectRepository;
import com.brirevik.spire.devicesettings.DebugSettings;
import com.brirevik.spire.export.internal.AudioImportManager;
import com.brirevik.spire.share.convert.AudioConverter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies an AudioImportManager built by ShareModule.newProjectExporter. The six providers are
 * held unresolved until get() runs.
 */
public final class SharingServiceFactory implements Factory<AudioImportManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ConnectionStatus> connectionStatusProvider;

  private final Provider<ProjectRepository> projectRepositoryProvider;

  private final Provider<FileSystemUtils> fileSystemUtilsProvider;

  /**
   * This is the AudioConverter type that SharingHelperFactory supplies in this package. It reaches
   * the module as the fifth argument, under the parameter name sharingHelper.
   */
  private final Provider<AudioConverter> audioConverterProvider;

  private final Provider<DebugSettings> debugSettingsProvider;

  public SharingServiceFactory(Provider<Context> contextProvider,
      Provider<ConnectionStatus> connectionStatusProvider,
      Provider<ProjectRepository> projectRepositoryProvider,
      Provider<FileSystemUtils> fileSystemUtilsProvider, Provider<AudioConverter> audioConverterProvider,
      Provider<DebugSettings> debugSettingsProvider) {
    this.contextProvider = contextProvider;
    this.connectionStatusProvider = connectionStatusProvider;
    this.projectRepositoryProvider = projectRepositoryProvider;
    this.fileSystemUtilsProvider = fileSystemUtilsProvider;
    this.audioConverterProvider = audioConverterProvider;
    this.debugSettingsProvider = debugSettingsProvider;
  }

  @Override
  public AudioImportManager get() {
    // Providers are resolved left to right in the listed order. If one throws, the remaining ones
    // are never requested and nothing is built. A null provider field causes a
    // NullPointerException at this point.
    return provideAudioImportManager(contextProvider.get(), connectionStatusProvider.get(), projectRepositoryProvider.get(), fileSystemUtilsProvider.get(), audioConverterProvider.get(), debugSettingsProvider.get());
  }

  public static SharingServiceFactory create(Provider<Context> contextProvider,
      Provider<ConnectionStatus> connectionStatusProvider,
      Provider<ProjectRepository> projectRepositoryProvider,
      Provider<FileSystemUtils> fileSystemUtilsProvider, Provider<AudioConverter> audioConverterProvider,
      Provider<DebugSettings> debugSettingsProvider) {
    return new SharingServiceFactory(contextProvider, connectionStatusProvider, projectRepositoryProvider, fileSystemUtilsProvider, audioConverterProvider, debugSettingsProvider);
  }

  /**
   * Argument positions here mirror the constructor, create() and get(). Reordering these
   * parameters needs matching changes in all of them, and in the module call below.
   */
  public static AudioImportManager provideAudioImportManager(Context context,
      ConnectionStatus connectionStatus, ProjectRepository projectRepository,
      FileSystemUtils fileSystemUtils, AudioConverter sharingHelper, DebugSettings debugSettings) {
    // A null result from newProjectExporter becomes a NullPointerException with this message, so
    // this method and get() never return null.
    return Preconditions.checkNotNull(ShareModule.INSTANCE.newProjectExporter(context, connectionStatus, projectRepository, fileSystemUtils, sharingHelper, debugSettings), "Cannot return null from a non-@Nullable @Provides method");
  }
}
