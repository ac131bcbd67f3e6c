/*
 * Resolves dependencies for ShareModule.INSTANCE.newExportCoordinator and returns its
 * ShareProcessController result. There are three entry points: the constructor, the static
 * create() that wraps it, and the static provideShareProcessController that takes resolved
 * instances. get() links them by calling every stored provider and passing the values by position
 * to provideShareProcessController. That method forwards them in the same order to the module and
 * rejects a null result. Fields, constructor parameters, create() parameters and both argument
 * lists follow one fixed order, so a dependency added or moved must change in all five places.
 */
package com.brirevik.spire.share.factory;

import android.content.Context;

import com.brirevik.spire.playback.EditorStatePresenter;
import com.brirevik.spire.playback.MultitrackPresenter;
import com.brirevik.spire.playback.RemoteAudioEngineControl;
import com.brirevik.spire.playback.SpireWireEngineAdapter;
import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.common.network.NetworkStateChecker;
import com.brirevik.spire.remote.AudioFileLoader;
import com.brirevik.spire.remote.ConnectionStatus;
import com.brirevik.spire.remote.RemoteRequests;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.project.manager.LocalBounceController;
import com.brirevik.spire.project.manager.LocalProjectControl;
import com.brirevik.spire.project.manager.ProjectBounceController;
import com.brirevik.spire.project.manager.ProjectLoadManager;
import com.brirevik.spire.project.manager.RemoteProjectControl;
import com.brirevik.spire.project.repository.ProjectMetadataRepository;
import com.brirevik.spire.project.repository.ProjectRepository;
import com.brirevik.spire.export.internal.ShareProcessController;
import com.brirevik.spire.share.convert.AudioConverter;
import com.brirevik.spire.share.convert.VideoRenderer;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a ShareProcessController built by ShareModule.newExportCoordinator from twenty-one
 * providers. None is resolved at construction, so creating this factory builds none of the
 * dependencies. They are resolved only inside get().
 */
public final class SharingViewModelFactory implements Factory<ShareProcessController> {
  /**
   * The first two arguments are the two bounce controllers, local before project. Each later field
   * keeps the position its value takes in the module call.
   */
  private final Provider<LocalBounceController> localBounceControllerProvider;

  private final Provider<ProjectBounceController> projectBounceControllerProvider;

  private final Provider<AudioFileLoader> audioFileLoaderProvider;

  private final Provider<RemoteRequests> remoteRequestsProvider;

  private final Provider<FileSystemUtils> fileSystemUtilsProvider;

  /**
   * This is the AudioConverter type that SharingHelperFactory produces. It is passed on as the
   * sixth argument under the parameter name sharingHelper.
   */
  private final Provider<AudioConverter> audioConverterProvider;

  /**
   * This is the VideoRenderer type that SharingHelperProviderFactory produces, passed on as the
   * seventh argument.
   */
  private final Provider<VideoRenderer> videoRendererProvider;

  /**
   * CurrentProjectProvider is itself wrapped in a Provider, hence the doubled name. Its resolved
   * value is the eighth argument.
   */
  private final Provider<CurrentProjectProvider> currentProjectProviderProvider;

  private final Provider<ProjectMetadataRepository> projectMetadataRepositoryProvider;

  /**
   * This is the same Moshi type that ProjectUtilsFactory and SharingRepositoryFactory take. Here
   * it fills the tenth position.
   */
  private final Provider<Moshi> moshiProvider;

  private final Provider<ConnectionStatus> connectionStatusProvider;

  private final Provider<NetworkStateChecker> networkStateCheckerProvider;

  private final Provider<ProjectLoadManager> projectLoadManagerProvider;

  /**
   * This is an Android Context and the fourteenth argument. It is distinct from the
   * ContextProvider type that SharingRepositoryFactory uses.
   */
  private final Provider<Context> contextProvider;

  /**
   * ProjectRepository, the fifteenth argument, is the same type that SharingServiceFactory and
   * SharingRepositoryFactory take.
   */
  private final Provider<ProjectRepository> projectRepositoryProvider;

  /**
   * The last six fields, from this engine adapter through the remote project control, fill
   * argument positions sixteen to twenty-one in the order declared here.
   */
  private final Provider<SpireWireEngineAdapter> spireWireEngineAdapterProvider;

  private final Provider<RemoteAudioEngineControl> remoteAudioEngineControlProvider;

  private final Provider<MultitrackPresenter> multitrackPresenterProvider;

  private final Provider<EditorStatePresenter> editorStatePresenterProvider;

  private final Provider<LocalProjectControl> localProjectControlProvider;

  private final Provider<RemoteProjectControl> remoteProjectControlProvider;

  /**
   * Stores all twenty-one providers without checking them. A null one goes unnoticed until get()
   * calls it and throws a NullPointerException.
   */
  public SharingViewModelFactory(Provider<LocalBounceController> localBounceControllerProvider,
      Provider<ProjectBounceController> projectBounceControllerProvider,
      Provider<AudioFileLoader> audioFileLoaderProvider, Provider<RemoteRequests> remoteRequestsProvider,
      Provider<FileSystemUtils> fileSystemUtilsProvider, Provider<AudioConverter> audioConverterProvider,
      Provider<VideoRenderer> videoRendererProvider,
      Provider<CurrentProjectProvider> currentProjectProviderProvider,
      Provider<ProjectMetadataRepository> projectMetadataRepositoryProvider, Provider<Moshi> moshiProvider,
      Provider<ConnectionStatus> connectionStatusProvider,
      Provider<NetworkStateChecker> networkStateCheckerProvider,
      Provider<ProjectLoadManager> projectLoadManagerProvider, Provider<Context> contextProvider,
      Provider<ProjectRepository> projectRepositoryProvider,
      Provider<SpireWireEngineAdapter> spireWireEngineAdapterProvider,
      Provider<RemoteAudioEngineControl> remoteAudioEngineControlProvider,
      Provider<MultitrackPresenter> multitrackPresenterProvider,
      Provider<EditorStatePresenter> editorStatePresenterProvider,
      Provider<LocalProjectControl> localProjectControlProvider,
      Provider<RemoteProjectControl> remoteProjectControlProvider) {
    this.localBounceControllerProvider = localBounceControllerProvider;
    this.projectBounceControllerProvider = projectBounceControllerProvider;
    this.audioFileLoaderProvider = audioFileLoaderProvider;
    this.remoteRequestsProvider = remoteRequestsProvider;
    this.fileSystemUtilsProvider = fileSystemUtilsProvider;
    this.audioConverterProvider = audioConverterProvider;
    this.videoRendererProvider = videoRendererProvider;
    this.currentProjectProviderProvider = currentProjectProviderProvider;
    this.projectMetadataRepositoryProvider = projectMetadataRepositoryProvider;
    this.moshiProvider = moshiProvider;
    this.connectionStatusProvider = connectionStatusProvider;
    this.networkStateCheckerProvider = networkStateCheckerProvider;
    this.projectLoadManagerProvider = projectLoadManagerProvider;
    this.contextProvider = contextProvider;
    this.projectRepositoryProvider = projectRepositoryProvider;
    this.spireWireEngineAdapterProvider = spireWireEngineAdapterProvider;
    this.remoteAudioEngineControlProvider = remoteAudioEngineControlProvider;
    this.multitrackPresenterProvider = multitrackPresenterProvider;
    this.editorStatePresenterProvider = editorStatePresenterProvider;
    this.localProjectControlProvider = localProjectControlProvider;
    this.remoteProjectControlProvider = remoteProjectControlProvider;
  }

  @Override
  public ShareProcessController get() {
    // Java evaluates arguments left to right, so providers are queried in field order. If any
    // provider throws, those after it are never queried and no controller is created. Every call
    // queries all twenty-one again, so whether the same instances come back depends on each
    // provider's own scoping.
    return provideShareProcessController(localBounceControllerProvider.get(), projectBounceControllerProvider.get(), audioFileLoaderProvider.get(), remoteRequestsProvider.get(), fileSystemUtilsProvider.get(), audioConverterProvider.get(), videoRendererProvider.get(), currentProjectProviderProvider.get(), projectMetadataRepositoryProvider.get(), moshiProvider.get(), connectionStatusProvider.get(), networkStateCheckerProvider.get(), projectLoadManagerProvider.get(), contextProvider.get(), projectRepositoryProvider.get(), spireWireEngineAdapterProvider.get(), remoteAudioEngineControlProvider.get(), multitrackPresenterProvider.get(), editorStatePresenterProvider.get(), localProjectControlProvider.get(), remoteProjectControlProvider.get());
  }

  /**
   * Adds nothing to the constructor: no checks and no caching. It returns a new factory on each
   * call, with the parameters passed through in the same order.
   */
  public static SharingViewModelFactory create(Provider<LocalBounceController> localBounceControllerProvider,
      Provider<ProjectBounceController> projectBounceControllerProvider,
      Provider<AudioFileLoader> audioFileLoaderProvider, Provider<RemoteRequests> remoteRequestsProvider,
      Provider<FileSystemUtils> fileSystemUtilsProvider, Provider<AudioConverter> audioConverterProvider,
      Provider<VideoRenderer> videoRendererProvider,
      Provider<CurrentProjectProvider> currentProjectProviderProvider,
      Provider<ProjectMetadataRepository> projectMetadataRepositoryProvider, Provider<Moshi> moshiProvider,
      Provider<ConnectionStatus> connectionStatusProvider,
      Provider<NetworkStateChecker> networkStateCheckerProvider,
      Provider<ProjectLoadManager> projectLoadManagerProvider, Provider<Context> contextProvider,
      Provider<ProjectRepository> projectRepositoryProvider,
      Provider<SpireWireEngineAdapter> spireWireEngineAdapterProvider,
      Provider<RemoteAudioEngineControl> remoteAudioEngineControlProvider,
      Provider<MultitrackPresenter> multitrackPresenterProvider,
      Provider<EditorStatePresenter> editorStatePresenterProvider,
      Provider<LocalProjectControl> localProjectControlProvider,
      Provider<RemoteProjectControl> remoteProjectControlProvider) {
    return new SharingViewModelFactory(localBounceControllerProvider, projectBounceControllerProvider, audioFileLoaderProvider, remoteRequestsProvider, fileSystemUtilsProvider, audioConverterProvider, videoRendererProvider, currentProjectProviderProvider, projectMetadataRepositoryProvider, moshiProvider, connectionStatusProvider, networkStateCheckerProvider, projectLoadManagerProvider, contextProvider, projectRepositoryProvider, spireWireEngineAdapterProvider, remoteAudioEngineControlProvider, multitrackPresenterProvider, editorStatePresenterProvider, localProjectControlProvider, remoteProjectControlProvider);
  }

  /**
   * Callable without any providers when all twenty-one instances are already at hand. Apart from
   * forwarding them, its only work is the null check on the module's result.
   */
  public static ShareProcessController provideShareProcessController(
      LocalBounceController localBounceController,
      ProjectBounceController projectBounceController, AudioFileLoader audioFileLoader,
      RemoteRequests remoteRequests, FileSystemUtils fileSystemUtils,
      AudioConverter sharingHelper, VideoRenderer videoRenderer,
      CurrentProjectProvider currentProjectProvider,
      ProjectMetadataRepository projectMetadataRepository, Moshi moshi,
      ConnectionStatus connectionStatus, NetworkStateChecker networkStateChecker,
      ProjectLoadManager projectLoadManager, Context context, ProjectRepository projectRepository,
      SpireWireEngineAdapter spireWireEngineAdapter,
      RemoteAudioEngineControl remoteAudioEngineControl, MultitrackPresenter multitrackPresenter,
      EditorStatePresenter editorStatePresenter, LocalProjectControl localProjectControl,
      RemoteProjectControl remoteProjectControl) {
    // Preconditions.checkNotNull returns the value if it is non-null and otherwise throws a
    // NullPointerException with this message. So neither this method nor get() ever yields null.
    return Preconditions.checkNotNull(ShareModule.INSTANCE.newExportCoordinator(localBounceController, projectBounceController, audioFileLoader, remoteRequests, fileSystemUtils, sharingHelper, videoRenderer, currentProjectProvider, projectMetadataRepository, moshi, connectionStatus, networkStateChecker, projectLoadManager, context, projectRepository, spireWireEngineAdapter, remoteAudioEngineControl, multitrackPresenter, editorStatePresenter, localProjectControl, remoteProjectControl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
