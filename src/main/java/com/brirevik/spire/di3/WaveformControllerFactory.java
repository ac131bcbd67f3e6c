/*
 * Creates a WaveformController from a Moshi instance through
 * SpireModule.INSTANCE.provideWaveformController, fetching Moshi from its provider on each get().
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.nativewrapper.WaveformController;

import com.squareup.moshi.Moshi;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WaveformControllerFactory implements Factory<WaveformController> {
  private final Provider<Moshi> moshi;

  public WaveformControllerFactory(Provider<Moshi> moshi) {
    this.moshi = moshi;
  }

  public static WaveformControllerFactory create(Provider<Moshi> moshi) {
    return new WaveformControllerFactory(moshi);
  }

  public static WaveformController provideWaveformController(Moshi moshi) {
    // A null controller from the module raises a NullPointerException instead of being returned.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideWaveformController(moshi), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public WaveformController get() {
    return provideWaveformController(moshi.get());
  }
}
