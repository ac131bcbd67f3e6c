package com.brirevik.spire.factory;

import android.app.Application;

import com.brirevik.spire.playback.AudioEngineControl;
import com.brirevik.spire.playback.RecordingStateProvider;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.project.manager.MultitrackEditor;

/**
 * Builds {@link MixViewModel} instances from their providers.
 */
public final class ApplicationServicesFactory implements f.a.d_2<MixViewModel> {

  /**
   * Sources for the five MixViewModel constructor arguments. deviceProvider holds the
   * RecordingStateProvider and settingsProvider the MultitrackEditor; pairing is by position, not
   * by name.
   */
  private final h.a.a<Application> applicationProvider;

  private final h.a.a<CurrentProjectProvider> stateProvider;

  private final h.a.a<RecordingStateProvider> deviceProvider;

  private final h.a.a<AudioEngineControl> storageProvider;

  private final h.a.a<MultitrackEditor> settingsProvider;

  public ApplicationServicesFactory(
      h.a.a<Application> applicationProvider,
      h.a.a<CurrentProjectProvider> stateProvider,
      h.a.a<RecordingStateProvider> deviceProvider,
      h.a.a<AudioEngineControl> storageProvider,
      h.a.a<MultitrackEditor> settingsProvider) {
    this.applicationProvider = applicationProvider;
    this.stateProvider = stateProvider;
    this.deviceProvider = deviceProvider;
    this.storageProvider = storageProvider;
    this.settingsProvider = settingsProvider;
  }

  public static ApplicationServicesFactory create(
      h.a.a<Application> applicationProvider,
      h.a.a<CurrentProjectProvider> stateProvider,
      h.a.a<RecordingStateProvider> deviceProvider,
      h.a.a<AudioEngineControl> storageProvider,
      h.a.a<MultitrackEditor> settingsProvider) {
    return new ApplicationServicesFactory(
        applicationProvider,
        stateProvider,
        deviceProvider,
        storageProvider,
        settingsProvider);
  }

  /**
   * Always returns a new MixViewModel built from already resolved values, passed in constructor
   * order.
   */
  public static MixViewModel createInstance(
      Application applicationProvider,
      CurrentProjectProvider stateProvider,
      RecordingStateProvider deviceProvider,
      AudioEngineControl storageProvider,
      MultitrackEditor settingsProvider) {
    return new MixViewModel(
        applicationProvider,
        stateProvider,
        deviceProvider,
        storageProvider,
        settingsProvider);
  }

  /**
   * Resolves all five sources on each call, so every get() builds a separate MixViewModel.
   */
  @Override
  public MixViewModel get() {
    return createInstance(
        applicationProvider.get(),
        stateProvider.get(),
        deviceProvider.get(),
        storageProvider.get(),
        settingsProvider.get());
  }
}
