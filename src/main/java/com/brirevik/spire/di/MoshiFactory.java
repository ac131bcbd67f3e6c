package com.brirevik.spire.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * This is a shared stateless factory, but get() calls the module each time, so it does not itself
 * share the Moshi value.
 */
public final class MoshiFactory implements Factory<Moshi> {
  public static MoshiFactory create() {
    return MoshiFactory.InstanceHolder.INSTANCE;
  }

  public static Moshi provideMoshi() {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideMoshi(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Moshi get() {
    return provideMoshi();
  }

  /**
   * Created lazily on the first create() call, guarded by class initialization.
   */
  private static final class InstanceHolder {
    private static final MoshiFactory INSTANCE = new MoshiFactory();
  }
}
