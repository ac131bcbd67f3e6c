/*
 * Builds EffectsViewModel instances from four providers. get() takes one RecordingStateProvider,
 * AudioEngineControl, TrackIconSelectionSource and EffectChainManager, in that order, and hands
 * them to newInstance, which calls the EffectsViewModel constructor. create is a static wrapper
 * around the constructor. Nothing is cached, so each get() asks all four providers again.
 */
package com.brirevik.spire.di.cache.factory;

import com.brirevik.spire.playback.AudioEngineControl;
import com.brirevik.spire.playback.EffectChainManager;
import com.brirevik.spire.playback.RecordingStateProvider;
import com.brirevik.spire.project.model.TrackIconSelectionSource;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class CacheStoreFactory implements Factory<EffectsViewModel> {
  private final Provider<RecordingStateProvider> cacheProvider;

  private final Provider<AudioEngineControl> cacheEntryProvider;

  private final Provider<TrackIconSelectionSource> storeProvider;

  private final Provider<EffectChainManager> fileProvider;

  public CacheStoreFactory(
      Provider<RecordingStateProvider> cacheProvider,
      Provider<AudioEngineControl> cacheEntryProvider,
      Provider<TrackIconSelectionSource> storeProvider,
      Provider<EffectChainManager> fileProvider) {
    this.cacheProvider = cacheProvider;
    this.cacheEntryProvider = cacheEntryProvider;
    this.storeProvider = storeProvider;
    this.fileProvider = fileProvider;
  }

  public static CacheStoreFactory create(
      Provider<RecordingStateProvider> cacheProvider,
      Provider<AudioEngineControl> cacheEntryProvider,
      Provider<TrackIconSelectionSource> storeProvider,
      Provider<EffectChainManager> fileProvider) {
    return new CacheStoreFactory(cacheProvider, cacheEntryProvider, storeProvider, fileProvider);
  }

  /**
   * Arguments match the fields by position, not by name: cacheProvider feeds cache,
   * cacheEntryProvider feeds configuration, storeProvider feeds store and fileProvider feeds
   * cacheFile.
   */
  public static EffectsViewModel newInstance(
      RecordingStateProvider cache,
      AudioEngineControl configuration,
      TrackIconSelectionSource store,
      EffectChainManager cacheFile) {
    return new EffectsViewModel(cache, configuration, store, cacheFile);
  }

  @Override 
  public EffectsViewModel get() {
    // A provider that throws stops the call before the later providers are asked.
    return  newInstance(cacheProvider.get(), cacheEntryProvider.get(), storeProvider.get(), fileProvider.get());
  }
}
