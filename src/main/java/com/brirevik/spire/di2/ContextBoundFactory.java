/*
 * Builds a LocationSettingsChecker by passing a Context to ServiceModule's
 * provideBluetoothDeviceHelper method, fetching the context from its provider anew on each get
 * call.
 */
package com.brirevik.spire.di2;

import android.content.Context;

import com.brirevik.spire.connection.manager.LocationSettingsChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextBoundFactory implements Factory<LocationSettingsChecker> {
  private final Provider<Context> contextProvider;

  public ContextBoundFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationSettingsChecker get() {
    return newInstance(contextProvider.get());
  }

  public static ContextBoundFactory create(Provider<Context> contextProvider) {
    return new ContextBoundFactory(contextProvider);
  }

  public static LocationSettingsChecker newInstance(Context context) {
    // If the module method returns null, checkNotNull throws a NullPointerException with this
    // message instead of passing the null on.
    return Preconditions.checkNotNull(ServiceModule.INSTANCE.provideBluetoothDeviceHelper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
