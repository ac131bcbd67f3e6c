/*
 * Supplies an OkHttpClient.Builder from AppModule.INSTANCE.provideOkHttpBuilder. The factory holds
 * no state, so create() returns one shared instance.
 */
package com.brirevik.spire.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class OkHttpBuilderFactory implements Factory<OkHttpClient.Builder> {
  public static OkHttpBuilderFactory create() {
    return OkHttpBuilderFactory.InstanceHolder.INSTANCE;
  }

  /**
   * Each call asks the module again for an OkHttpClient.Builder, and a null result throws.
   */
  public static OkHttpClient.Builder provideOkHttpBuilder() {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideOkHttpBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public OkHttpClient.Builder get() {
    // get() adds nothing beyond the static method; the module call and the null check happen on
    // each call.
    return provideOkHttpBuilder();
  }

  /**
   * This uses the holder pattern: the static INSTANCE is created the first time create()
   * references this class.
   */
  private static final class InstanceHolder {
    private static final OkHttpBuilderFactory INSTANCE = new OkHttpBuilderFactory();
  }
}
