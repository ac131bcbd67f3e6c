/*
 * Obtains an Android ConnectivityManager for a Context through
 * AppModule.INSTANCE.provideConnectivityManager. get() resolves the context from its provider on
 * each call before delegating to the static method.
 */
package com.brirevik.spire.di;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectivityManagerFactory implements Factory<ConnectivityManager> {
  private final Provider<Context> contextProvider;

  public ConnectivityManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ConnectivityManagerFactory create(Provider<Context> contextProvider) {
    return new ConnectivityManagerFactory(contextProvider);
  }

  public static ConnectivityManager provideConnectivityManager(Context context) {
    // If the module returns a null manager, this throws a NullPointerException with this message,
    // so dependents never receive null.
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideConnectivityManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ConnectivityManager get() {
    return provideConnectivityManager(contextProvider.get());
  }
}
