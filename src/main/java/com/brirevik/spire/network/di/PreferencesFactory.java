/*
 * Supplies DnsServiceDiscoveryHandler to Dagger by taking a Context from its provider and passing
 * it to NetworkModule.provideConnectivityWatcher.
 */
package com.brirevik.spire.network.di;

import android.content.Context;
import com.brirevik.spire.network.connection.DnsServiceDiscoveryHandler;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PreferencesFactory implements Factory<DnsServiceDiscoveryHandler> {
  private final Provider<Context> contextProvider;

  public PreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static PreferencesFactory create(Provider<Context> contextProvider) {
    return new PreferencesFactory(contextProvider);
  }

  /**
   * Needs only a Context; a null module result throws NullPointerException with the given message
   * rather than entering the graph.
   */
  public static DnsServiceDiscoveryHandler providePreferences(Context context) {
    return Preconditions.checkNotNull(NetworkModule.INSTANCE.provideConnectivityWatcher(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DnsServiceDiscoveryHandler get() {
    // Reads the context provider on every call.
    return providePreferences(this.contextProvider.get());
  }
}
