/*
 * Produces the RegistrationApi binding by taking a Retrofit from its provider and handing it to
 * RegistrationModule.provideRegistrationService. The work sits in the static provideApiService so
 * it can also run without a factory instance.
 */
package com.brirevik.spire.di.repository.factory;

import com.brirevik.spire.registration.api.RegistrationApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiServiceFactory implements Factory<RegistrationApi> {
  private final Provider<Retrofit> retrofitProvider;

  public ApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  public static ApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new ApiServiceFactory(retrofitProvider);
  }

  /**
   * Obtains RegistrationApi from RegistrationModule.provideRegistrationService using the given Retrofit;
   * nothing here caches it.
   */
  public static RegistrationApi provideApiService(Retrofit network) {
    RegistrationApi api = RegistrationModule.INSTANCE.provideRegistrationService(network);
    // Dagger's Preconditions throws a NullPointerException with this message when the module
    // returns null, so no caller receives a null RegistrationApi.
    Preconditions.checkNotNull(api, "Cannot return null from a non-@Nullable @Provides method");
    return api;
  }

  @Override 
  public RegistrationApi get() {
    return  provideApiService(retrofitProvider.get());
  }
}
