/*
 * Exposes the Application as a Context by passing it through AppModule.INSTANCE.provideAppContext.
 * get() pulls the Application from its provider each time and then delegates.
 */
package com.brirevik.spire.di;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextFactory implements Factory<Context> {
  private final Provider<Application> applicationProvider;

  public ContextFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  public static ContextFactory create(Provider<Application> applicationProvider) {
    return new ContextFactory(applicationProvider);
  }

  public static Context provideContext(Application application) {
    // If the module returns null, this turns it into an immediate exception with this message.
    return Preconditions.checkNotNull(AppModule.INSTANCE.provideAppContext(application), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Context get() {
    return provideContext(applicationProvider.get());
  }
}
