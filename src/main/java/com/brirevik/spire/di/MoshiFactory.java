package com.brirevik.spire.di;

import com.squareup.moshi.m_2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * This is a shared stateless factory, but get() calls the module each time, so it does not itself
 * share the m_2 value.
 */
public final class MoshiFactory implements Factory<m_2> {
  public static MoshiFactory create() {
    return MoshiFactory.InstanceHolder.INSTANCE;
  }

  public static m_2 provideMoshi() {
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideMoshi(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public m_2 get() {
    return provideMoshi();
  }

  /**
   * Created lazily on the first create() call, guarded by class initialization.
   */
  private static final class InstanceHolder {
    private static final MoshiFactory INSTANCE = new MoshiFactory();
  }
}
