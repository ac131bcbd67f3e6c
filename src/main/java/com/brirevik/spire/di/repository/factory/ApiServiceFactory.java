package com.brirevik.spire.di.repository.factory;

import com.brirevik.spire.registration.api.RegistrationApi;

import f.a.h_2;

import retrofit2.r;

public final class ApiServiceFactory implements f.a.d_2<RegistrationApi> {
  private final h.a.a<r> retrofitProvider;

  public ApiServiceFactory(h.a.a<r> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  public static ApiServiceFactory create(h.a.a<r> retrofitProvider) {
    return new ApiServiceFactory(retrofitProvider);
  }

  /**
   * Obtains RegistrationApi from RegistrationModule.provideRegistrationService using the given r;
   * nothing here caches it.
   */
  public static RegistrationApi provideApiService(r network) {
    RegistrationApi api = RegistrationModule.INSTANCE.provideRegistrationService(network);
    h_2.c(api, "Cannot return null from a non-@Nullable @Provides method");
    return api;
  }

  @Override 
  public RegistrationApi get() {
    // Every get() reads retrofitProvider again and asks the module anew.
    return  provideApiService(retrofitProvider.get());
  }
}
