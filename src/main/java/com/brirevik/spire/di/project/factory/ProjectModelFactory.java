/*
 * Builds TempoViewModel instances. get() asks the AudioEngineControl, RecordingStateProvider and
 * CurrentProjectProvider providers for one value each and passes them to newInstance, which
 * forwards them unchanged to the TempoViewModel constructor. The factory holds only the three
 * providers and caches nothing.
 */
package com.brirevik.spire.di.project.factory;

import com.brirevik.spire.playback.AudioEngineControl;
import com.brirevik.spire.playback.RecordingStateProvider;
import com.brirevik.spire.project.model.CurrentProjectProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProjectModelFactory implements Factory<TempoViewModel> {
  private final Provider<AudioEngineControl> audioEngineProvider;

  private final Provider<RecordingStateProvider> settingsProvider;

  private final Provider<CurrentProjectProvider> configProvider;

  public ProjectModelFactory(
      Provider<AudioEngineControl> audioEngineProvider,
      Provider<RecordingStateProvider> settingsProvider,
      Provider<CurrentProjectProvider> configProvider) {
    this.audioEngineProvider = audioEngineProvider;
    this.settingsProvider = settingsProvider;
    this.configProvider = configProvider;
  }

  public static ProjectModelFactory create(Provider<AudioEngineControl> audioEngineProvider,
      Provider<RecordingStateProvider> settingsProvider,
      Provider<CurrentProjectProvider> configProvider) {
    return new ProjectModelFactory(audioEngineProvider, settingsProvider, configProvider);
  }

  /**
   * Positions line up with the fields: storage receives the value from settingsProvider and cache
   * receives the value from configProvider.
   */
  public static TempoViewModel newInstance(AudioEngineControl audioEngine,
      RecordingStateProvider storage, CurrentProjectProvider cache) {
    return new TempoViewModel(audioEngine, storage, cache);
  }

  @Override 
  public TempoViewModel get() {
    return  newInstance(audioEngineProvider.get(), settingsProvider.get(), configProvider.get());
  }
}
