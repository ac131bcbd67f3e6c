/*
 * Builds a RecordingWaveformAccumulator from a WaveformStreamHandler and an EditorStatePresenter
 * via SpireModule.INSTANCE.provideRemoteRecordingWaveformModel. The field names differ from the
 * types they provide: remoteProvider supplies the stream handler and settingsProvider the
 * presenter, so match by type when changing the wiring.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.remote.WaveformStreamHandler;
import com.brirevik.spire.playback.EditorStatePresenter;
import com.brirevik.spire.project.model.RecordingWaveformAccumulator;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecordingWaveformAccumulatorFactory implements Factory<RecordingWaveformAccumulator> {
  private final Provider<WaveformStreamHandler> remoteProvider;

  private final Provider<EditorStatePresenter> settingsProvider;

  public RecordingWaveformAccumulatorFactory(Provider<WaveformStreamHandler> remoteProvider,
      Provider<EditorStatePresenter> settingsProvider) {
    this.remoteProvider = remoteProvider;
    this.settingsProvider = settingsProvider;
  }

  public static RecordingWaveformAccumulatorFactory create(Provider<WaveformStreamHandler> remoteProvider,
      Provider<EditorStatePresenter> settingsProvider) {
    return new RecordingWaveformAccumulatorFactory(remoteProvider, settingsProvider);
  }

  public static RecordingWaveformAccumulator provideRecordingWaveformAccumulator(WaveformStreamHandler client,
      EditorStatePresenter presenter) {
    // A null result from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideRemoteRecordingWaveformModel(client, presenter), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RecordingWaveformAccumulator get() {
    // Both providers are asked on every call, the stream handler first.
    return provideRecordingWaveformAccumulator(remoteProvider.get(), settingsProvider.get());
  }
}
