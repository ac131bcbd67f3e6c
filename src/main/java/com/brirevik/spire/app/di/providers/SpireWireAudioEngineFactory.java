/*
 * Builds a SpireWireAudioEngine by passing a FileSystemUtils and an Application to
 * AudioEngineModule.INSTANCE.createSpireWireAudioEngine. Callers that already hold both values can
 * use the static provide method directly. get() pulls both values from their providers on every
 * call and routes them through that method, so nothing is cached here.
 */
package com.brirevik.spire.app.di.providers;

import android.app.Application;

import com.brirevik.spire.audio.engine.nativewrapper.SpireWireAudioEngine;
import com.brirevik.spire.common.utils.FileSystemUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpireWireAudioEngineFactory implements Factory<SpireWireAudioEngine> {
  private final Provider<FileSystemUtils> utilsProvider;

  private final Provider<Application> applicationProvider;

  public SpireWireAudioEngineFactory(Provider<FileSystemUtils> utilsProvider,
      Provider<Application> applicationProvider) {
    this.utilsProvider = utilsProvider;
    this.applicationProvider = applicationProvider;
  }

  public static SpireWireAudioEngineFactory create(Provider<FileSystemUtils> utilsProvider,
      Provider<Application> applicationProvider) {
    return new SpireWireAudioEngineFactory(utilsProvider, applicationProvider);
  }

  public static SpireWireAudioEngine provideSpireWireAudioEngine(FileSystemUtils utils,
      Application application) {
    // If the module returns null, this throws a NullPointerException with this message, so a
    // dependent never receives null.
    return Preconditions.checkNotNull(AudioEngineModule.INSTANCE.createSpireWireAudioEngine(utils, application), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SpireWireAudioEngine get() {
    // The providers are resolved in parameter order: utils first, then the application.
    return provideSpireWireAudioEngine(utilsProvider.get(), applicationProvider.get());
  }
}
