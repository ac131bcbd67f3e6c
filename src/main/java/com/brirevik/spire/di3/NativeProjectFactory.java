/*
 * Supplies a TrackColorProvider from SpireModule.INSTANCE.provideArmingAndColorUtils, which takes
 * no arguments. Because it has no dependencies, the factory is one shared instance.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.nativewrapper.TrackColorProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NativeProjectFactory implements Factory<TrackColorProvider> {
  /**
   * The JVM initialises this nested holder only on the first getInstance call, so the instance is
   * created once, on first use, without explicit locking.
   */
  private static final class SingletonHolder {
    private static final NativeProjectFactory INSTANCE = new NativeProjectFactory();
  }

  public static NativeProjectFactory getInstance() {
    return NativeProjectFactory.SingletonHolder.INSTANCE;
  }

  public static TrackColorProvider provideNativeProject() {
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideArmingAndColorUtils(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public TrackColorProvider get() {
    return provideNativeProject();
  }
}
