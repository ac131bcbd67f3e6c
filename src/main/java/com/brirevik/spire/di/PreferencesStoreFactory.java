/*
 * Gets a SharedPreferences instance for a Context from
 * AppModule.INSTANCE.provideSharedPreferences. get() resolves the Context provider on each call
 * and passes the context to the static method.
 */
package com.brirevik.spire.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferencesStoreFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public PreferencesStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static PreferencesStoreFactory create(Provider<Context> contextProvider) {
    return new PreferencesStoreFactory(contextProvider);
  }

  public static SharedPreferences provideSharedPreferences(Context context) {
    // If the module returns null, this throws a NullPointerException with this message instead of
    // letting null reach dependents.
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideSharedPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(contextProvider.get());
  }
}
