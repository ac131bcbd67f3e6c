/*
 * Supplies a TrackingViewModel from SpireModule.INSTANCE.provideProjectModelTracker. That method
 * takes no arguments, so the factory itself is a lazily created singleton.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.model.TrackingViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrackingViewModelFactory implements Factory<TrackingViewModel> {
  /**
   * The JVM initialises this holder only when getInstance first touches it, so the instance is
   * built once, without locking.
   */
  private static final class SingletonHolder {
    private static final TrackingViewModelFactory INSTANCE = new TrackingViewModelFactory();
  }

  public static TrackingViewModelFactory getInstance() {
    return TrackingViewModelFactory.SingletonHolder.INSTANCE;
  }

  public static TrackingViewModel provideTrackingViewModel() {
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideProjectModelTracker(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public TrackingViewModel get() {
    return provideTrackingViewModel();
  }
}
