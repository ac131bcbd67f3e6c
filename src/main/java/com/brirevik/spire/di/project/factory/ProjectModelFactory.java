package com.brirevik.spire.di.project.factory;

import com.brirevik.spire.playback.AudioEngineControl;
import com.brirevik.spire.playback.RecordingStateProvider;
import com.brirevik.spire.project.model.CurrentProjectProvider;

import f.a.d_2;

/**
 * Builds a TempoViewModel from three injected sources; each get() constructs a fresh one and keeps
 * no reference to it.
 */
public final class ProjectModelFactory implements d_2<TempoViewModel> {
  private final h.a.a<AudioEngineControl> audioEngineProvider;

  private final h.a.a<RecordingStateProvider> settingsProvider;

  private final h.a.a<CurrentProjectProvider> configProvider;

  public ProjectModelFactory(
      h.a.a<AudioEngineControl> audioEngineProvider,
      h.a.a<RecordingStateProvider> settingsProvider,
      h.a.a<CurrentProjectProvider> configProvider) {
    this.audioEngineProvider = audioEngineProvider;
    this.settingsProvider = settingsProvider;
    this.configProvider = configProvider;
  }

  public static ProjectModelFactory create(h.a.a<AudioEngineControl> audioEngineProvider,
      h.a.a<RecordingStateProvider> settingsProvider,
      h.a.a<CurrentProjectProvider> configProvider) {
    return new ProjectModelFactory(audioEngineProvider, settingsProvider, configProvider);
  }

  public static TempoViewModel newInstance(AudioEngineControl audioEngine,
      RecordingStateProvider storage, CurrentProjectProvider cache) {
    return new TempoViewModel(audioEngine, storage, cache);
  }

  @Override 
  public TempoViewModel get() {
    // The three get() calls run left to right, in the order newInstance takes its parameters.
    return  newInstance(audioEngineProvider.get(), settingsProvider.get(), configProvider.get());
  }
}
