/*
 * Builds a WaveformRepository via SpireModule.INSTANCE.provideWaveformStore from an Android
 * Context and a WaveformController, the type WaveformControllerFactory produces. get() resolves
 * both providers and delegates to the static provideWaveformRenderer.
 */
package com.brirevik.spire.di3;

import android.content.Context;

import com.brirevik.spire.project.nativewrapper.WaveformController;
import com.brirevik.spire.project.repository.WaveformRepository;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WaveformRendererFactory implements Factory<WaveformRepository> {
  private final Provider<Context> context;

  private final Provider<WaveformController> waveformController;

  public WaveformRendererFactory(Provider<Context> context,
      Provider<WaveformController> waveformController) {
    this.context = context;
    this.waveformController = waveformController;
  }

  public static WaveformRendererFactory create(Provider<Context> context,
      Provider<WaveformController> waveformController) {
    return new WaveformRendererFactory(context, waveformController);
  }

  public static WaveformRepository provideWaveformRenderer(Context context,
      WaveformController waveformController) {
    // checkNotNull rejects a null store with a NullPointerException and this message.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideWaveformStore(context, waveformController), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public WaveformRepository get() {
    // On every call the Context is resolved first, then the controller.
    return provideWaveformRenderer(context.get(), waveformController.get());
  }
}
