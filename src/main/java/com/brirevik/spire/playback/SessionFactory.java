/*
 * Builds an EffectChainManager straight from its constructor, passing an AudioEngineControl and a
 * RecordingStateProvider that it takes from two providers.
 */
package com.brirevik.spire.playback;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionFactory implements Factory<EffectChainManager> {
  private final Provider<AudioEngineControl> sessionProvider;

  private final Provider<RecordingStateProvider> configProvider;

  public SessionFactory(Provider<AudioEngineControl> sessionProvider,
      Provider<RecordingStateProvider> configProvider) {
    this.sessionProvider = sessionProvider;
    this.configProvider = configProvider;
  }

  public static SessionFactory create(Provider<AudioEngineControl> sessionProvider,
      Provider<RecordingStateProvider> configProvider) {
    return new SessionFactory(sessionProvider, configProvider);
  }

  public static EffectChainManager provideSession(AudioEngineControl session,
      RecordingStateProvider config) {
    // A fresh EffectChainManager is created on every call, with the arguments in constructor
    // order: engine control first, then recording state.
    return new EffectChainManager(session, config);
  }

  @Override
  public EffectChainManager get() {
    // sessionProvider is resolved before configProvider, which matches the parameter order of
    // provideSession.
    return provideSession(sessionProvider.get(), configProvider.get());
  }
}
