/*
 * Builds a MixViewModel from five collaborators as a Dagger Factory. The factory only stores
 * providers. Each get() call pulls one value from every provider and passes them, in field order,
 * to the static createInstance, which calls the MixViewModel constructor.
 */
package com.brirevik.spire.factory;

import android.app.Application;

import com.brirevik.spire.playback.AudioEngineControl;
import com.brirevik.spire.playback.RecordingStateProvider;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.project.manager.MultitrackEditor;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds {@link MixViewModel} instances from their providers.
 */
public final class ApplicationServicesFactory implements Factory<MixViewModel> {

  /**
   * Supplies the Application that is passed first to the MixViewModel constructor.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<CurrentProjectProvider> stateProvider;

  private final Provider<RecordingStateProvider> deviceProvider;

  /**
   * Supplies the AudioEngineControl, which is the fourth constructor argument.
   */
  private final Provider<AudioEngineControl> storageProvider;

  private final Provider<MultitrackEditor> settingsProvider;

  /**
   * Only stores the providers and resolves none of them, so building the factory does not yet
   * create any dependency.
   */
  public ApplicationServicesFactory(
      Provider<Application> applicationProvider,
      Provider<CurrentProjectProvider> stateProvider,
      Provider<RecordingStateProvider> deviceProvider,
      Provider<AudioEngineControl> storageProvider,
      Provider<MultitrackEditor> settingsProvider) {
    this.applicationProvider = applicationProvider;
    this.stateProvider = stateProvider;
    this.deviceProvider = deviceProvider;
    this.storageProvider = storageProvider;
    this.settingsProvider = settingsProvider;
  }

  /**
   * Static counterpart of the constructor. It takes the same five providers in the same order.
   */
  public static ApplicationServicesFactory create(
      Provider<Application> applicationProvider,
      Provider<CurrentProjectProvider> stateProvider,
      Provider<RecordingStateProvider> deviceProvider,
      Provider<AudioEngineControl> storageProvider,
      Provider<MultitrackEditor> settingsProvider) {
    return new ApplicationServicesFactory(
        applicationProvider,
        stateProvider,
        deviceProvider,
        storageProvider,
        settingsProvider);
  }

  /**
   * Builds a MixViewModel from values that are already resolved, without going through any
   * provider.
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

  @Override
  public MixViewModel get() {
    // Each call resolves all five providers again and returns a new MixViewModel. Whether
    // collaborators are shared between calls depends on how each provider is scoped.
    return createInstance(
        applicationProvider.get(),
        stateProvider.get(),
        deviceProvider.get(),
        storageProvider.get(),
        settingsProvider.get());
  }
}
