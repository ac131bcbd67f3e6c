/*
 * Builds a ProjectSession in two steps as a Dagger Factory. It holds twenty-six providers. The
 * first twenty-four feed the ProjectSession constructor through createInstance. The last two, the
 * RecordingWaveformAccumulator and the ProjectSyncSubscriber, are not constructor arguments. get()
 * resolves them only after the session exists and writes them into its fields through
 * ProjectMembersInjector. So the constructor runs before either field is assigned, and code that
 * must use them belongs after construction. A new dependency has to be placed either among the
 * constructor arguments, keeping one order across fields, constructor, create, createInstance and
 * get, or among the injected members in get.
 */
package com.brirevik.spire.factory;

import android.app.Application;

import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.analytics.events.AnalyticsEventFactory;
import com.brirevik.spire.di.logging.DiagnosticsExporter;
import com.brirevik.spire.prefs.AppSettings;
import com.brirevik.spire.playback.AudioEngineControl;
import com.brirevik.spire.playback.RecordingStateProvider;
import com.brirevik.spire.common.utils.FileSystemUtils;
import com.brirevik.spire.devicesettings.DebugSettings;
import com.brirevik.spire.firmware.repository.SecretFirmwareTestingArea;
import com.brirevik.spire.project.nativewrapper.NativeProjectControl;
import com.brirevik.spire.project.nativewrapper.TrackColorProvider;
import com.brirevik.spire.remote.ConnectionStatus;
import com.brirevik.spire.remote.RemoteRequests;
import com.brirevik.spire.q.importing.ImportIdentifierResolver;
import com.brirevik.spire.sharing.project.ProjectImporter;
import com.brirevik.spire.export.internal.AudioImportManager;
import com.brirevik.spire.export.internal.TransferPlusDownloader;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.project.model.RecordingWaveformAccumulator;
import com.brirevik.spire.project.manager.ProjectLoadManager;
import com.brirevik.spire.project.manager.ProjectSyncBackgroundJob;
import com.brirevik.spire.project.manager.ProjectSyncSubscriber;
import com.brirevik.spire.project.repository.ProjectMetadataRepository;
import com.brirevik.spire.project.repository.ProjectRepository;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds {@link ProjectSession} instances from their providers and injects the remaining
 * members afterwards.
 */
public final class ProjectSessionFactory implements Factory<ProjectSession> {

  /**
   * Supplies the Application, which is the first ProjectSession constructor argument.
   */
  private final Provider<Application> applicationProvider;

  /**
   * Supplies the ProjectRepository, passed second. The next field supplies the
   * ProjectMetadataRepository, passed third.
   */
  private final Provider<ProjectRepository> projectLoaderProvider;

  private final Provider<ProjectMetadataRepository> projectSaverProvider;

  /**
   * Supplies the ConnectionStatus, passed fourth. The RemoteRequests passed eighteenth come from a
   * separate provider.
   */
  private final Provider<ConnectionStatus> remoteProvider;

  private final Provider<ProjectLoadManager> moduleProvider;

  /**
   * Supplies the CurrentProjectProvider, which is passed sixth.
   */
  private final Provider<CurrentProjectProvider> stateProvider;

  private final Provider<AudioEngineControl> storageProvider;

  private final Provider<RecordingStateProvider> deviceProvider;

  /**
   * Supplies the AudioImportManager, which is passed ninth.
   */
  private final Provider<AudioImportManager> stateMachineProvider;

  /**
   * Supplies the SecretFirmwareTestingArea, which is passed tenth.
   */
  private final Provider<SecretFirmwareTestingArea> clockProvider;

  private final Provider<DiagnosticsExporter> taskProvider;

  private final Provider<ImportIdentifierResolver> mixerProvider;

  private final Provider<ProjectImporter> trackProvider;

  /**
   * Supplies the AnalyticsManager. The next field supplies the AnalyticsEventFactory. They are
   * passed fourteenth and fifteenth.
   */
  private final Provider<AnalyticsManager> eventProvider;

  private final Provider<AnalyticsEventFactory> settingsProvider;

  private final Provider<TransferPlusDownloader> lifecycleProvider;

  /**
   * Supplies the ProjectSyncBackgroundJob, which is passed seventeenth.
   */
  private final Provider<ProjectSyncBackgroundJob> navigationProvider;

  private final Provider<RemoteRequests> remoteApiProvider;

  private final Provider<FileSystemUtils> utilsProvider;

  private final Provider<NativeProjectControl> nativeControlProvider;

  /**
   * Supplies the Moshi instance, which is passed twenty-first.
   */
  private final Provider<Moshi> moshiProvider;

  private final Provider<TrackColorProvider> nativeWrapperProvider;

  private final Provider<DebugSettings> projectStoreProvider;

  /**
   * Supplies the AppSettings, which is the twenty-fourth and last constructor argument.
   */
  private final Provider<AppSettings> stateHolderProvider;

  /**
   * Not a constructor argument. Its value is assigned to ProjectSession.waveformAccumulator after
   * construction.
   */
  private final Provider<RecordingWaveformAccumulator> recorderProvider;

  /**
   * Not a constructor argument. Its value is assigned to ProjectSession.projectSyncSubscriber
   * after construction, as the last step of get().
   */
  private final Provider<ProjectSyncSubscriber> navigatorProvider;

  /**
   * Stores all twenty-six providers and calls none of them, so building the factory creates no
   * collaborator.
   */
  public ProjectSessionFactory(
      Provider<Application> applicationProvider,
      Provider<ProjectRepository> projectLoaderProvider,
      Provider<ProjectMetadataRepository> projectSaverProvider,
      Provider<ConnectionStatus> remoteProvider,
      Provider<ProjectLoadManager> moduleProvider,
      Provider<CurrentProjectProvider> stateProvider,
      Provider<AudioEngineControl> storageProvider,
      Provider<RecordingStateProvider> deviceProvider,
      Provider<AudioImportManager> stateMachineProvider,
      Provider<SecretFirmwareTestingArea> clockProvider,
      Provider<DiagnosticsExporter> taskProvider,
      Provider<ImportIdentifierResolver> mixerProvider,
      Provider<ProjectImporter> trackProvider,
      Provider<AnalyticsManager> eventProvider,
      Provider<AnalyticsEventFactory> settingsProvider,
      Provider<TransferPlusDownloader> lifecycleProvider,
      Provider<ProjectSyncBackgroundJob> navigationProvider,
      Provider<RemoteRequests> remoteApiProvider,
      Provider<FileSystemUtils> utilsProvider,
      Provider<NativeProjectControl> nativeControlProvider,
      Provider<Moshi> moshiProvider,
      Provider<TrackColorProvider> nativeWrapperProvider,
      Provider<DebugSettings> projectStoreProvider,
      Provider<AppSettings> stateHolderProvider,
      Provider<RecordingWaveformAccumulator> recorderProvider,
      Provider<ProjectSyncSubscriber> navigatorProvider) {
    this.applicationProvider = applicationProvider;
    this.projectLoaderProvider = projectLoaderProvider;
    this.projectSaverProvider = projectSaverProvider;
    this.remoteProvider = remoteProvider;
    this.moduleProvider = moduleProvider;
    this.stateProvider = stateProvider;
    this.storageProvider = storageProvider;
    this.deviceProvider = deviceProvider;
    this.stateMachineProvider = stateMachineProvider;
    this.clockProvider = clockProvider;
    this.taskProvider = taskProvider;
    this.mixerProvider = mixerProvider;
    this.trackProvider = trackProvider;
    this.eventProvider = eventProvider;
    this.settingsProvider = settingsProvider;
    this.lifecycleProvider = lifecycleProvider;
    this.navigationProvider = navigationProvider;
    this.remoteApiProvider = remoteApiProvider;
    this.utilsProvider = utilsProvider;
    this.nativeControlProvider = nativeControlProvider;
    this.moshiProvider = moshiProvider;
    this.nativeWrapperProvider = nativeWrapperProvider;
    this.projectStoreProvider = projectStoreProvider;
    this.stateHolderProvider = stateHolderProvider;
    this.recorderProvider = recorderProvider;
    this.navigatorProvider = navigatorProvider;
  }

  /**
   * Static counterpart of the constructor. It takes the same twenty-six providers in the same
   * order.
   */
  public static ProjectSessionFactory create(
      Provider<Application> applicationProvider,
      Provider<ProjectRepository> projectLoaderProvider,
      Provider<ProjectMetadataRepository> projectSaverProvider,
      Provider<ConnectionStatus> remoteProvider,
      Provider<ProjectLoadManager> moduleProvider,
      Provider<CurrentProjectProvider> stateProvider,
      Provider<AudioEngineControl> storageProvider,
      Provider<RecordingStateProvider> deviceProvider,
      Provider<AudioImportManager> stateMachineProvider,
      Provider<SecretFirmwareTestingArea> clockProvider,
      Provider<DiagnosticsExporter> taskProvider,
      Provider<ImportIdentifierResolver> mixerProvider,
      Provider<ProjectImporter> trackProvider,
      Provider<AnalyticsManager> eventProvider,
      Provider<AnalyticsEventFactory> settingsProvider,
      Provider<TransferPlusDownloader> lifecycleProvider,
      Provider<ProjectSyncBackgroundJob> navigationProvider,
      Provider<RemoteRequests> remoteApiProvider,
      Provider<FileSystemUtils> utilsProvider,
      Provider<NativeProjectControl> nativeControlProvider,
      Provider<Moshi> moshiProvider,
      Provider<TrackColorProvider> nativeWrapperProvider,
      Provider<DebugSettings> projectStoreProvider,
      Provider<AppSettings> stateHolderProvider,
      Provider<RecordingWaveformAccumulator> recorderProvider,
      Provider<ProjectSyncSubscriber> navigatorProvider) {
    return new ProjectSessionFactory(
        applicationProvider,
        projectLoaderProvider,
        projectSaverProvider,
        remoteProvider,
        moduleProvider,
        stateProvider,
        storageProvider,
        deviceProvider,
        stateMachineProvider,
        clockProvider,
        taskProvider,
        mixerProvider,
        trackProvider,
        eventProvider,
        settingsProvider,
        lifecycleProvider,
        navigationProvider,
        remoteApiProvider,
        utilsProvider,
        nativeControlProvider,
        moshiProvider,
        nativeWrapperProvider,
        projectStoreProvider,
        stateHolderProvider,
        recorderProvider,
        navigatorProvider);
  }

  /**
   * Takes only the twenty-four constructor dependencies. A session built here has neither
   * waveformAccumulator nor projectSyncSubscriber assigned, so a caller using this method directly
   * must run both ProjectMembersInjector methods itself.
   */
  public static ProjectSession createInstance(
      Application applicationProvider,
      ProjectRepository projectLoaderProvider,
      ProjectMetadataRepository projectSaverProvider,
      ConnectionStatus remoteProvider,
      ProjectLoadManager moduleProvider,
      CurrentProjectProvider stateProvider,
      AudioEngineControl storageProvider,
      RecordingStateProvider deviceProvider,
      AudioImportManager stateMachineProvider,
      SecretFirmwareTestingArea clockProvider,
      DiagnosticsExporter taskProvider,
      ImportIdentifierResolver mixerProvider,
      ProjectImporter trackProvider,
      AnalyticsManager eventProvider,
      AnalyticsEventFactory settingsProvider,
      TransferPlusDownloader lifecycleProvider,
      ProjectSyncBackgroundJob navigationProvider,
      RemoteRequests remoteApiProvider,
      FileSystemUtils utilsProvider,
      NativeProjectControl nativeControlProvider,
      Moshi moshiProvider,
      TrackColorProvider nativeWrapperProvider,
      DebugSettings projectStoreProvider,
      AppSettings stateHolderProvider) {
    // Forwards each resolved value in the position it was received.
    return new ProjectSession(
        applicationProvider,
        projectLoaderProvider,
        projectSaverProvider,
        remoteProvider,
        moduleProvider,
        stateProvider,
        storageProvider,
        deviceProvider,
        stateMachineProvider,
        clockProvider,
        taskProvider,
        mixerProvider,
        trackProvider,
        eventProvider,
        settingsProvider,
        lifecycleProvider,
        navigationProvider,
        remoteApiProvider,
        utilsProvider,
        nativeControlProvider,
        moshiProvider,
        nativeWrapperProvider,
        projectStoreProvider,
        stateHolderProvider);
  }

  @Override
  public ProjectSession get() {
    // Resolves the twenty-four constructor providers first, in field order, and builds the
    // session. Only after that are the two member providers called.
    ProjectSession instance = createInstance(
        applicationProvider.get(),
        projectLoaderProvider.get(),
        projectSaverProvider.get(),
        remoteProvider.get(),
        moduleProvider.get(),
        stateProvider.get(),
        storageProvider.get(),
        deviceProvider.get(),
        stateMachineProvider.get(),
        clockProvider.get(),
        taskProvider.get(),
        mixerProvider.get(),
        trackProvider.get(),
        eventProvider.get(),
        settingsProvider.get(),
        lifecycleProvider.get(),
        navigationProvider.get(),
        remoteApiProvider.get(),
        utilsProvider.get(),
        nativeControlProvider.get(),
        moshiProvider.get(),
        nativeWrapperProvider.get(),
        projectStoreProvider.get(),
        stateHolderProvider.get());
    // Runs after construction, so the ProjectSession constructor cannot see this value. The
    // accumulator provider is resolved here, after the session already exists.
    ProjectMembersInjector.injectWaveformAccumulator(instance, recorderProvider.get());
    // Assigns the sync subscriber last. Its provider is the final one resolved, so anything it
    // needs from the session is already in place.
    ProjectMembersInjector.injectProjectSyncSubscriber(instance, navigatorProvider.get());
    // Returns a new, fully injected ProjectSession on every call. Collaborators are shared between
    // sessions only as far as each provider's scope allows.
    return instance;
  }
}
