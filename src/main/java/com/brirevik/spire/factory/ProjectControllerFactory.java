package com.brirevik.spire.factory;

import android.app.Application;

import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.analytics.events.AnalyticsEventFactory;
import com.brirevik.spire.playback.AudioEngineControl;
import com.brirevik.spire.playback.MultitrackControls;
import com.brirevik.spire.devicesettings.DebugSettings;
import com.brirevik.spire.project.nativewrapper.TrackColorProvider;
import com.brirevik.spire.project.utils.TimelineZoomViewModel;
import com.brirevik.spire.remote.RemoteRequests;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.project.model.RecordingWaveformAccumulator;
import com.brirevik.spire.project.model.SelectionEvents;
import com.brirevik.spire.project.model.TrackingViewModel;
import com.brirevik.spire.project.model.WaveformCache;
import com.brirevik.spire.project.manager.EditingModeController;
import com.brirevik.spire.project.manager.MultitrackEditor;

/**
 * Builds {@link OperationResult} instances from their providers.
 */
public final class ProjectControllerFactory implements f.a.d_2<OperationResult> {

  /**
   * Each field holds the source for one OperationResult constructor argument. The names do not
   * follow the held types: clockProvider holds the AnalyticsManager and storageProvider holds the
   * AudioEngineControl. Position in the argument lists is what pairs each source with its
   * parameter.
   */
  private final h.a.a<Application> application;

  private final h.a.a<CurrentProjectProvider> stateProvider;

  private final h.a.a<MultitrackControls> mediaProvider;

  private final h.a.a<WaveformCache> trackProvider;

  private final h.a.a<AudioEngineControl> storageProvider;

  private final h.a.a<RecordingWaveformAccumulator> settingsProvider;

  private final h.a.a<MultitrackEditor> eventProvider;

  private final h.a.a<TrackingViewModel> configProvider;

  private final h.a.a<AnalyticsManager> clockProvider;

  private final h.a.a<AnalyticsEventFactory> audioProvider;

  private final h.a.a<EditingModeController> viewProvider;

  private final h.a.a<DebugSettings> exportProvider;

  private final h.a.a<TrackColorProvider> nativeProvider;

  private final h.a.a<SelectionEvents> uiStateProvider;

  private final h.a.a<RemoteRequests> remoteProvider;

  private final h.a.a<TimelineZoomViewModel> utilsProvider;

  /**
   * Only stores the sixteen sources and never calls get() on them, so no dependency is resolved
   * until get() runs. The parameter order must stay identical to create and createInstance.
   */
  public ProjectControllerFactory(
      h.a.a<Application> application,
      h.a.a<CurrentProjectProvider> stateProvider,
      h.a.a<MultitrackControls> mediaProvider,
      h.a.a<WaveformCache> trackProvider,
      h.a.a<AudioEngineControl> storageProvider,
      h.a.a<RecordingWaveformAccumulator> settingsProvider,
      h.a.a<MultitrackEditor> eventProvider,
      h.a.a<TrackingViewModel> configProvider,
      h.a.a<AnalyticsManager> clockProvider,
      h.a.a<AnalyticsEventFactory> audioProvider,
      h.a.a<EditingModeController> viewProvider,
      h.a.a<DebugSettings> exportProvider,
      h.a.a<TrackColorProvider> nativeProvider,
      h.a.a<SelectionEvents> uiStateProvider,
      h.a.a<RemoteRequests> remoteProvider,
      h.a.a<TimelineZoomViewModel> utilsProvider) {
    this.application = application;
    this.stateProvider = stateProvider;
    this.mediaProvider = mediaProvider;
    this.trackProvider = trackProvider;
    this.storageProvider = storageProvider;
    this.settingsProvider = settingsProvider;
    this.eventProvider = eventProvider;
    this.configProvider = configProvider;
    this.clockProvider = clockProvider;
    this.audioProvider = audioProvider;
    this.viewProvider = viewProvider;
    this.exportProvider = exportProvider;
    this.nativeProvider = nativeProvider;
    this.uiStateProvider = uiStateProvider;
    this.remoteProvider = remoteProvider;
    this.utilsProvider = utilsProvider;
  }

  /**
   * Static counterpart of the constructor with the same parameter order. Returns a new factory on
   * every call.
   */
  public static ProjectControllerFactory create(
      h.a.a<Application> application,
      h.a.a<CurrentProjectProvider> stateProvider,
      h.a.a<MultitrackControls> mediaProvider,
      h.a.a<WaveformCache> trackProvider,
      h.a.a<AudioEngineControl> storageProvider,
      h.a.a<RecordingWaveformAccumulator> settingsProvider,
      h.a.a<MultitrackEditor> eventProvider,
      h.a.a<TrackingViewModel> configProvider,
      h.a.a<AnalyticsManager> clockProvider,
      h.a.a<AnalyticsEventFactory> audioProvider,
      h.a.a<EditingModeController> viewProvider,
      h.a.a<DebugSettings> exportProvider,
      h.a.a<TrackColorProvider> nativeProvider,
      h.a.a<SelectionEvents> uiStateProvider,
      h.a.a<RemoteRequests> remoteProvider,
      h.a.a<TimelineZoomViewModel> utilsProvider) {
    return new ProjectControllerFactory(
        application,
        stateProvider,
        mediaProvider,
        trackProvider,
        storageProvider,
        settingsProvider,
        eventProvider,
        configProvider,
        clockProvider,
        audioProvider,
        viewProvider,
        exportProvider,
        nativeProvider,
        uiStateProvider,
        remoteProvider,
        utilsProvider);
  }

  /**
   * Builds an OperationResult from values that are already resolved, bypassing the stored sources.
   * Always returns a new instance. The arguments are passed on in the order received, so this
   * order must match the OperationResult constructor.
   */
  public static OperationResult createInstance(
      Application application,
      CurrentProjectProvider stateProvider,
      MultitrackControls mediaProvider,
      WaveformCache trackProvider,
      AudioEngineControl storageProvider,
      RecordingWaveformAccumulator settingsProvider,
      MultitrackEditor eventProvider,
      TrackingViewModel configProvider,
      AnalyticsManager clockProvider,
      AnalyticsEventFactory audioProvider,
      EditingModeController viewProvider,
      DebugSettings exportProvider,
      TrackColorProvider nativeProvider,
      SelectionEvents uiStateProvider,
      RemoteRequests remoteProvider,
      TimelineZoomViewModel utilsProvider) {
    return new OperationResult(
        application,
        stateProvider,
        mediaProvider,
        trackProvider,
        storageProvider,
        settingsProvider,
        eventProvider,
        configProvider,
        clockProvider,
        audioProvider,
        viewProvider,
        exportProvider,
        nativeProvider,
        uiStateProvider,
        remoteProvider,
        utilsProvider);
  }

  /**
   * Resolves all sixteen sources in field order and then builds, so every call yields a new
   * OperationResult. Whether the resolved dependencies are shared between calls is up to the
   * sources, not this factory.
   */
  @Override
  public OperationResult get() {
    return createInstance(
        application.get(),
        stateProvider.get(),
        mediaProvider.get(),
        trackProvider.get(),
        storageProvider.get(),
        settingsProvider.get(),
        eventProvider.get(),
        configProvider.get(),
        clockProvider.get(),
        audioProvider.get(),
        viewProvider.get(),
        exportProvider.get(),
        nativeProvider.get(),
        uiStateProvider.get(),
        remoteProvider.get(),
        utilsProvider.get());
  }
}
