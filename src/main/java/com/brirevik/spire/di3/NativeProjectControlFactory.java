/*
 * Supplies a NativeProjectControl by calling SpireModule.INSTANCE.provideNativeProjectControl, and
 * needs no dependencies, so one factory object held in InstanceHolder serves every create call.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.nativewrapper.NativeProjectControl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NativeProjectControlFactory implements Factory<NativeProjectControl> {
  @Override
  public NativeProjectControl get() {
    return provideNativeProjectControl();
  }

  public static NativeProjectControlFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NativeProjectControl provideNativeProjectControl() {
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideNativeProjectControl(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The nested holder class delays building the instance until create first touches it, and JVM
   * class initialization runs that construction once, even across threads.
   */
  private static final class InstanceHolder {
    private static final NativeProjectControlFactory INSTANCE = new NativeProjectControlFactory();
  }
}
