/*
 * Produces ConnectionInfo objects through its no-argument constructor; get builds a new one on
 * every call, while create always hands out the single factory kept by the holder class.
 */
package com.brirevik.spire.pairing.ui;

import dagger.internal.Factory;

public final class ConnectionInfoFactory implements Factory<ConnectionInfo> {
  @Override
  public ConnectionInfo get() {
    return newInstance();
  }

  public static ConnectionInfoFactory create() {
    // Every call returns the same holder instance, yet each get on it still builds a fresh
    // ConnectionInfo.
    return InstanceHolder.INSTANCE;
  }

  public static ConnectionInfo newInstance() {
    return new ConnectionInfo();
  }

  // Holds the shared factory, created on first use.
  private static final class InstanceHolder {
    private static final ConnectionInfoFactory INSTANCE = new ConnectionInfoFactory();
  }
}
