/*
 * Builds a TransportViewModel from thirteen collaborators: context, multitrack controls, audio
 * engine, current project, tracking, editing, enabled source, analytics, subscription handling,
 * track colours and debug settings. The factory holds one provider per collaborator and does
 * nothing until get() is called. get() then resolves every provider once, in field order, and
 * hands the values by position to createInstance, which forwards them unchanged to the
 * TransportViewModel constructor. Adding or removing a dependency means changing the fields, the
 * constructor, create, createInstance and get together, keeping one order in all of them.
 */
package com.brirevik.spire.factory;

import android.content.Context;

import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.analytics.events.AnalyticsEventFactory;
import com.brirevik.spire.playback.AudioEngineControl;
import com.brirevik.spire.playback.EnabledSource;
import com.brirevik.spire.playback.MultitrackControls;
import com.brirevik.spire.devicesettings.DebugSettings;
import com.brirevik.spire.project.nativewrapper.TrackColorProvider;
import com.brirevik.spire.remote.SpireSubscriptionHandler;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.project.model.TrackingViewModel;
import com.brirevik.spire.project.manager.EditingModeController;
import com.brirevik.spire.project.manager.MultitrackEditor;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds {@link TransportViewModel} instances from their providers.
 */
public final class ContextServicesFactory implements Factory<TransportViewModel> {

  /**
   * Supplies the Context given as the first TransportViewModel constructor argument.
   */
  private final Provider<Context> contextProvider;

  /**
   * Supplies the MultitrackControls, which are passed second.
   */
  private final Provider<MultitrackControls> configProvider;

  private final Provider<AudioEngineControl> storageProvider;

  /**
   * Supplies the CurrentProjectProvider, which is passed fourth, right after the audio engine
   * control.
   */
  private final Provider<CurrentProjectProvider> stateProvider;

  private final Provider<TrackingViewModel> settingsProvider;

  private final Provider<MultitrackEditor> clockProvider;

  /**
   * Supplies the EnabledSource, which is passed seventh.
   */
  private final Provider<EnabledSource> routerProvider;

  /**
   * This field and the next supply the AnalyticsManager and AnalyticsEventFactory, which go to the
   * constructor eighth and ninth, side by side.
   */
  private final Provider<AnalyticsManager> eventProvider;

  private final Provider<AnalyticsEventFactory> audioProvider;

  private final Provider<SpireSubscriptionHandler> sessionProvider;

  private final Provider<EditingModeController> viewProvider;

  private final Provider<TrackColorProvider> nativeProvider;

  /**
   * Supplies the DebugSettings, which is the last constructor argument.
   */
  private final Provider<DebugSettings> uiProvider;

  /**
   * Stores the thirteen providers without calling any of them, so no dependency is created until
   * get() runs.
   */
  public ContextServicesFactory(
      Provider<Context> contextProvider,
      Provider<MultitrackControls> configProvider,
      Provider<AudioEngineControl> storageProvider,
      Provider<CurrentProjectProvider> stateProvider,
      Provider<TrackingViewModel> settingsProvider,
      Provider<MultitrackEditor> clockProvider,
      Provider<EnabledSource> routerProvider,
      Provider<AnalyticsManager> eventProvider,
      Provider<AnalyticsEventFactory> audioProvider,
      Provider<SpireSubscriptionHandler> sessionProvider,
      Provider<EditingModeController> viewProvider,
      Provider<TrackColorProvider> nativeProvider,
      Provider<DebugSettings> uiProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.storageProvider = storageProvider;
    this.stateProvider = stateProvider;
    this.settingsProvider = settingsProvider;
    this.clockProvider = clockProvider;
    this.routerProvider = routerProvider;
    this.eventProvider = eventProvider;
    this.audioProvider = audioProvider;
    this.sessionProvider = sessionProvider;
    this.viewProvider = viewProvider;
    this.nativeProvider = nativeProvider;
    this.uiProvider = uiProvider;
  }

  /**
   * Static counterpart of the constructor. It takes the same thirteen providers in the same order.
   */
  public static ContextServicesFactory create(
      Provider<Context> contextProvider,
      Provider<MultitrackControls> configProvider,
      Provider<AudioEngineControl> storageProvider,
      Provider<CurrentProjectProvider> stateProvider,
      Provider<TrackingViewModel> settingsProvider,
      Provider<MultitrackEditor> clockProvider,
      Provider<EnabledSource> routerProvider,
      Provider<AnalyticsManager> eventProvider,
      Provider<AnalyticsEventFactory> audioProvider,
      Provider<SpireSubscriptionHandler> sessionProvider,
      Provider<EditingModeController> viewProvider,
      Provider<TrackColorProvider> nativeProvider,
      Provider<DebugSettings> uiProvider) {
    return new ContextServicesFactory(
        contextProvider,
        configProvider,
        storageProvider,
        stateProvider,
        settingsProvider,
        clockProvider,
        routerProvider,
        eventProvider,
        audioProvider,
        sessionProvider,
        viewProvider,
        nativeProvider,
        uiProvider);
  }

  /**
   * Creates a TransportViewModel from values that are already resolved. Each parameter is passed
   * through in exactly the position it was received.
   */
  public static TransportViewModel createInstance(
      Context contextProvider,
      MultitrackControls configProvider,
      AudioEngineControl storageProvider,
      CurrentProjectProvider stateProvider,
      TrackingViewModel settingsProvider,
      MultitrackEditor clockProvider,
      EnabledSource routerProvider,
      AnalyticsManager eventProvider,
      AnalyticsEventFactory audioProvider,
      SpireSubscriptionHandler sessionProvider,
      EditingModeController viewProvider,
      TrackColorProvider nativeProvider,
      DebugSettings uiProvider) {
    return new TransportViewModel(
        contextProvider,
        configProvider,
        storageProvider,
        stateProvider,
        settingsProvider,
        clockProvider,
        routerProvider,
        eventProvider,
        audioProvider,
        sessionProvider,
        viewProvider,
        nativeProvider,
        uiProvider);
  }

  @Override
  public TransportViewModel get() {
    // Resolves all thirteen providers on every call, in field order, and returns a new
    // TransportViewModel each time. Whether collaborators are shared between calls depends on each
    // provider's scope.
    return createInstance(
        contextProvider.get(),
        configProvider.get(),
        storageProvider.get(),
        stateProvider.get(),
        settingsProvider.get(),
        clockProvider.get(),
        routerProvider.get(),
        eventProvider.get(),
        audioProvider.get(),
        sessionProvider.get(),
        viewProvider.get(),
        nativeProvider.get(),
        uiProvider.get());
  }
}
