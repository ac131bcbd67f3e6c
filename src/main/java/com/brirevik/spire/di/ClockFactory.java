/*
 * Supplies a ContextProvider from AppModule.INSTANCE.provideDeviceRepository. That call takes no
 * inputs, so a single stateless factory instance serves every caller of create().
 */
package com.brirevik.spire.di;

import com.brirevik.spire.h.coroutine.ContextProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ClockFactory implements Factory<ContextProvider> {
  public static ClockFactory create() {
    return ClockFactory.InstanceHolder.INSTANCE;
  }

  public static ContextProvider provideClock() {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideDeviceRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ContextProvider get() {
    return provideClock();
  }

  /**
   * The holder class delays building the single instance until create() first touches it, relying
   * on the JVM's lazy class initialization.
   */
  private static final class InstanceHolder {
    private static final ClockFactory INSTANCE = new ClockFactory();
  }
}
