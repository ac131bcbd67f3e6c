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
import com.squareup.moshi.m_2;

/**
 * Builds {@link ProjectSession} instances from their providers and injects the remaining
 * members afterwards.
 */
public final class ProjectSessionFactory implements f.a.d_2<ProjectSession> {

  /**
   * Holds twenty-six sources. The first twenty-four feed the ProjectSession constructor in
   * declaration order. The last two, recorderProvider and navigatorProvider, are only injected
   * after construction.
   */
  private final h.a.a<Application> applicationProvider;

  private final h.a.a<ProjectRepository> projectLoaderProvider;

  private final h.a.a<ProjectMetadataRepository> projectSaverProvider;

  private final h.a.a<ConnectionStatus> remoteProvider;

  private final h.a.a<ProjectLoadManager> moduleProvider;

  private final h.a.a<CurrentProjectProvider> stateProvider;

  private final h.a.a<AudioEngineControl> storageProvider;

  private final h.a.a<RecordingStateProvider> deviceProvider;

  /**
   * stateMachineProvider holds the AudioImportManager, and clockProvider below holds the
   * SecretFirmwareTestingArea. Names do not follow types here; position is what matches each
   * source to its parameter.
   */
  private final h.a.a<AudioImportManager> stateMachineProvider;

  private final h.a.a<SecretFirmwareTestingArea> clockProvider;

  private final h.a.a<DiagnosticsExporter> taskProvider;

  private final h.a.a<ImportIdentifierResolver> mixerProvider;

  private final h.a.a<ProjectImporter> trackProvider;

  private final h.a.a<AnalyticsManager> eventProvider;

  private final h.a.a<AnalyticsEventFactory> settingsProvider;

  private final h.a.a<TransferPlusDownloader> lifecycleProvider;

  private final h.a.a<ProjectSyncBackgroundJob> navigationProvider;

  private final h.a.a<RemoteRequests> remoteApiProvider;

  private final h.a.a<FileSystemUtils> utilsProvider;

  private final h.a.a<NativeProjectControl> nativeControlProvider;

  /**
   * Passed to ProjectSession as the twenty-first constructor argument, between the
   * NativeProjectControl and the TrackColorProvider.
   */
  private final h.a.a<m_2> moshiProvider;

  private final h.a.a<TrackColorProvider> nativeWrapperProvider;

  private final h.a.a<DebugSettings> projectStoreProvider;

  private final h.a.a<AppSettings> stateHolderProvider;

  /**
   * Neither this source nor navigatorProvider is part of createInstance. Their values reach the
   * instance only through the injector calls in get().
   */
  private final h.a.a<RecordingWaveformAccumulator> recorderProvider;

  private final h.a.a<ProjectSyncSubscriber> navigatorProvider;

  /**
   * Stores all sources without resolving any of them. Parameter order must stay identical in
   * create and in the fields used by get().
   */
  public ProjectSessionFactory(
      h.a.a<Application> applicationProvider,
      h.a.a<ProjectRepository> projectLoaderProvider,
      h.a.a<ProjectMetadataRepository> projectSaverProvider,
      h.a.a<ConnectionStatus> remoteProvider,
      h.a.a<ProjectLoadManager> moduleProvider,
      h.a.a<CurrentProjectProvider> stateProvider,
      h.a.a<AudioEngineControl> storageProvider,
      h.a.a<RecordingStateProvider> deviceProvider,
      h.a.a<AudioImportManager> stateMachineProvider,
      h.a.a<SecretFirmwareTestingArea> clockProvider,
      h.a.a<DiagnosticsExporter> taskProvider,
      h.a.a<ImportIdentifierResolver> mixerProvider,
      h.a.a<ProjectImporter> trackProvider,
      h.a.a<AnalyticsManager> eventProvider,
      h.a.a<AnalyticsEventFactory> settingsProvider,
      h.a.a<TransferPlusDownloader> lifecycleProvider,
      h.a.a<ProjectSyncBackgroundJob> navigationProvider,
      h.a.a<RemoteRequests> remoteApiProvider,
      h.a.a<FileSystemUtils> utilsProvider,
      h.a.a<NativeProjectControl> nativeControlProvider,
      h.a.a<m_2> moshiProvider,
      h.a.a<TrackColorProvider> nativeWrapperProvider,
      h.a.a<DebugSettings> projectStoreProvider,
      h.a.a<AppSettings> stateHolderProvider,
      h.a.a<RecordingWaveformAccumulator> recorderProvider,
      h.a.a<ProjectSyncSubscriber> navigatorProvider) {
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

  public static ProjectSessionFactory create(
      h.a.a<Application> applicationProvider,
      h.a.a<ProjectRepository> projectLoaderProvider,
      h.a.a<ProjectMetadataRepository> projectSaverProvider,
      h.a.a<ConnectionStatus> remoteProvider,
      h.a.a<ProjectLoadManager> moduleProvider,
      h.a.a<CurrentProjectProvider> stateProvider,
      h.a.a<AudioEngineControl> storageProvider,
      h.a.a<RecordingStateProvider> deviceProvider,
      h.a.a<AudioImportManager> stateMachineProvider,
      h.a.a<SecretFirmwareTestingArea> clockProvider,
      h.a.a<DiagnosticsExporter> taskProvider,
      h.a.a<ImportIdentifierResolver> mixerProvider,
      h.a.a<ProjectImporter> trackProvider,
      h.a.a<AnalyticsManager> eventProvider,
      h.a.a<AnalyticsEventFactory> settingsProvider,
      h.a.a<TransferPlusDownloader> lifecycleProvider,
      h.a.a<ProjectSyncBackgroundJob> navigationProvider,
      h.a.a<RemoteRequests> remoteApiProvider,
      h.a.a<FileSystemUtils> utilsProvider,
      h.a.a<NativeProjectControl> nativeControlProvider,
      h.a.a<m_2> moshiProvider,
      h.a.a<TrackColorProvider> nativeWrapperProvider,
      h.a.a<DebugSettings> projectStoreProvider,
      h.a.a<AppSettings> stateHolderProvider,
      h.a.a<RecordingWaveformAccumulator> recorderProvider,
      h.a.a<ProjectSyncSubscriber> navigatorProvider) {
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
   * Takes twenty-four arguments, not twenty-six. An instance built here has no waveformAccumulator
   * or projectSyncSubscriber set by this factory. Callers using it directly must inject those two
   * themselves.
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
      m_2 moshiProvider,
      TrackColorProvider nativeWrapperProvider,
      DebugSettings projectStoreProvider,
      AppSettings stateHolderProvider) {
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

  /**
   * Resolves the twenty-four constructor sources in order and builds a new ProjectSession. Only
   * then does it resolve and assign the two injected members. The constructor therefore cannot see
   * waveformAccumulator or projectSyncSubscriber; they are set afterwards.
   */
  @Override
  public ProjectSession get() {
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
    // The waveform accumulator is resolved and assigned first, after construction has completed.
    ProjectMembersInjector.injectWaveformAccumulator(instance, recorderProvider.get());
    // The sync subscriber is resolved and assigned second. The instance is returned only after
    // both assignments.
    ProjectMembersInjector.injectProjectSyncSubscriber(instance, navigatorProvider.get());
    return instance;
  }
}
