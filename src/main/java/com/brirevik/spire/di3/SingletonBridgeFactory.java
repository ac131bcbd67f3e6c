/*
 * Supplies a TrackIconSelectionSource from SpireModule.INSTANCE.provideEmptyProjectModel, which
 * takes no arguments, so one shared factory instance serves every request.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.model.TrackIconSelectionSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SingletonBridgeFactory implements Factory<TrackIconSelectionSource> {
  /**
   * The holder class is loaded on the first getInstance call, so the single instance is created
   * lazily, without explicit locking.
   */
  private static final class SingletonHolder {
    private static final SingletonBridgeFactory INSTANCE = new SingletonBridgeFactory();
  }

  public static SingletonBridgeFactory getInstance() {
    return SingletonBridgeFactory.SingletonHolder.INSTANCE;
  }

  public static TrackIconSelectionSource provideBridge() {
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideEmptyProjectModel(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public TrackIconSelectionSource get() {
    return provideBridge();
  }
}
