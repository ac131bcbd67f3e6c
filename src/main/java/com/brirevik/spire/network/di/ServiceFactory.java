/*
 * Supplies NetworkRequestFactory to Dagger from NetworkModule.provideConnectionHelper, which takes
 * no inputs, so the factory keeps no state.
 */
package com.brirevik.spire.network.di;

import com.brirevik.spire.common.network.NetworkRequestFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceFactory implements Factory<NetworkRequestFactory> {
  public static ServiceFactory create() {
    // Returns the one shared instance held by InstanceHolder.
    return ServiceFactory.InstanceHolder.INSTANCE;
  }

  public static NetworkRequestFactory provideService() {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideConnectionHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public NetworkRequestFactory get() {
    return provideService();
  }

  /**
   * Holder idiom: INSTANCE is created when this nested class is first loaded, on the first create
   * call.
   */
  private static final class InstanceHolder {
    private static final ServiceFactory INSTANCE = new ServiceFactory();
  }
}
