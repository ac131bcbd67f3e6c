/*
 * Supplies the Retrofit binding. get() takes an OkHttpClient.Builder and a Moshi instance from its
 * providers and passes them to RegistrationModule.provideRetrofit, rejecting a null result.
 * ApiServiceFactory takes a Retrofit of this type as its only input.
 */
package com.brirevik.spire.di.repository.factory;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient.Builder> clientProvider;

  private final Provider<Moshi> converterProvider;

  public RetrofitFactory(Provider<OkHttpClient.Builder> clientProvider,
      Provider<Moshi> converterProvider) {
    this.clientProvider = clientProvider;
    this.converterProvider = converterProvider;
  }

  public static RetrofitFactory create(Provider<OkHttpClient.Builder> clientProvider,
      Provider<Moshi> converterProvider) {
    return new RetrofitFactory(clientProvider, converterProvider);
  }

  /**
   * Receives the HTTP client as a Builder, not a finished OkHttpClient, and hands both arguments
   * to the module unchanged.
   */
  public static Retrofit provideRetrofit(OkHttpClient.Builder client, Moshi converter) {
    Retrofit retrofit = RegistrationModule.INSTANCE.provideRetrofit(client, converter);
    // Throws NullPointerException with this message if the module returns null.
    Preconditions.checkNotNull(retrofit, "Cannot return null from a non-@Nullable @Provides method");
    return retrofit;
  }

  @Override 
  public Retrofit get() {
    return  provideRetrofit(clientProvider.get(), converterProvider.get());
  }
}
