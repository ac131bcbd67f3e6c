package com.brirevik.spire.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import k.c0;

/**
 * This factory is stateless, so create() always returns the same instance.
 */
public final class OkHttpBuilderFactory implements Factory<c0.a> {
  public static OkHttpBuilderFactory create() {
    return OkHttpBuilderFactory.InstanceHolder.INSTANCE;
  }

  /**
   * Each call asks the module again for a c0.a, and a null result throws.
   */
  public static c0.a provideOkHttpBuilder() {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideOkHttpBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public c0.a get() {
    return provideOkHttpBuilder();
  }

  private static final class InstanceHolder {
    private static final OkHttpBuilderFactory INSTANCE = new OkHttpBuilderFactory();
  }
}
