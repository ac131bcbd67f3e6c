/*
 * Builds an OperationResult from sixteen collaborators as a Dagger Factory. These cover the
 * application, current project, multitrack controls, waveform cache and recording accumulator,
 * audio engine, multitrack and editing-mode control, tracking, analytics, debug settings, track
 * colours, selection events, remote requests and timeline zoom. The factory only keeps the
 * providers. get() resolves each of them once, in field order, and passes the values by position
 * through createInstance into the OperationResult constructor. The fields, constructor, create,
 * createInstance and get all list the dependencies in the same order, and that order has to stay
 * aligned when one is added or removed.
 */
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

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds {@link OperationResult} instances from their providers.
 */
public final class ProjectControllerFactory implements Factory<OperationResult> {

  /**
   * Supplies the Application, which is the first constructor argument.
   */
  private final Provider<Application> application;

  private final Provider<CurrentProjectProvider> stateProvider;

  private final Provider<MultitrackControls> mediaProvider;

  /**
   * Supplies the WaveformCache, which is passed fourth.
   */
  private final Provider<WaveformCache> trackProvider;

  private final Provider<AudioEngineControl> storageProvider;

  /**
   * Supplies the RecordingWaveformAccumulator, which is passed sixth, after the audio engine
   * control.
   */
  private final Provider<RecordingWaveformAccumulator> settingsProvider;

  /**
   * Supplies the MultitrackEditor, which is passed seventh.
   */
  private final Provider<MultitrackEditor> eventProvider;

  private final Provider<TrackingViewModel> configProvider;

  /**
   * This field and the next supply the AnalyticsManager and AnalyticsEventFactory, passed ninth
   * and tenth.
   */
  private final Provider<AnalyticsManager> clockProvider;

  private final Provider<AnalyticsEventFactory> audioProvider;

  private final Provider<EditingModeController> viewProvider;

  private final Provider<DebugSettings> exportProvider;

  private final Provider<TrackColorProvider> nativeProvider;

  /**
   * Supplies the SelectionEvents, which is passed fourteenth.
   */
  private final Provider<SelectionEvents> uiStateProvider;

  /**
   * Supplies RemoteRequests, passed fifteenth, just before the final timeline zoom argument.
   */
  private final Provider<RemoteRequests> remoteProvider;

  /**
   * Supplies the TimelineZoomViewModel, which is the sixteenth and last argument.
   */
  private final Provider<TimelineZoomViewModel> utilsProvider;

  /**
   * Stores the sixteen providers only. No provider is called here, so constructing the factory
   * creates none of the collaborators.
   */
  public ProjectControllerFactory(
      Provider<Application> application,
      Provider<CurrentProjectProvider> stateProvider,
      Provider<MultitrackControls> mediaProvider,
      Provider<WaveformCache> trackProvider,
      Provider<AudioEngineControl> storageProvider,
      Provider<RecordingWaveformAccumulator> settingsProvider,
      Provider<MultitrackEditor> eventProvider,
      Provider<TrackingViewModel> configProvider,
      Provider<AnalyticsManager> clockProvider,
      Provider<AnalyticsEventFactory> audioProvider,
      Provider<EditingModeController> viewProvider,
      Provider<DebugSettings> exportProvider,
      Provider<TrackColorProvider> nativeProvider,
      Provider<SelectionEvents> uiStateProvider,
      Provider<RemoteRequests> remoteProvider,
      Provider<TimelineZoomViewModel> utilsProvider) {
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
   * Static counterpart of the constructor. It takes the sixteen providers in the same order.
   */
  public static ProjectControllerFactory create(
      Provider<Application> application,
      Provider<CurrentProjectProvider> stateProvider,
      Provider<MultitrackControls> mediaProvider,
      Provider<WaveformCache> trackProvider,
      Provider<AudioEngineControl> storageProvider,
      Provider<RecordingWaveformAccumulator> settingsProvider,
      Provider<MultitrackEditor> eventProvider,
      Provider<TrackingViewModel> configProvider,
      Provider<AnalyticsManager> clockProvider,
      Provider<AnalyticsEventFactory> audioProvider,
      Provider<EditingModeController> viewProvider,
      Provider<DebugSettings> exportProvider,
      Provider<TrackColorProvider> nativeProvider,
      Provider<SelectionEvents> uiStateProvider,
      Provider<RemoteRequests> remoteProvider,
      Provider<TimelineZoomViewModel> utilsProvider) {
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
   * Builds an OperationResult from values that are already resolved and forwards each one in the
   * position it arrived.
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

  @Override
  public OperationResult get() {
    // Every call resolves all sixteen providers anew and returns a new OperationResult. Whether
    // collaborators are shared between results depends on each provider's scope.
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
