/*
 * Supplies the MutableLiveData<ConnectionState>, created by
 * SpireRemoteModule.createMutableConnectionState on each get(). The factory has no dependencies,
 * so create() always returns the same shared instance.
 */
package com.brirevik.spire.remote.di;

import androidx.lifecycle.MutableLiveData;

import com.brirevik.spire.remote.ConnectionState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MutableDataFactory implements Factory<MutableLiveData<ConnectionState>> {
  @Override
  public MutableLiveData<ConnectionState> get() {
    return provideMutableData();
  }

  public static MutableDataFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MutableLiveData<ConnectionState> provideMutableData() {
    return Preconditions.checkNotNull(SpireRemoteModule.INSTANCE.createMutableConnectionState(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The holder defers building the single factory until create() first touches it, and JVM class
   * initialisation makes that happen once, even with concurrent callers.
   */
  private static final class InstanceHolder {
    private static final MutableDataFactory INSTANCE = new MutableDataFactory();
  }
}
