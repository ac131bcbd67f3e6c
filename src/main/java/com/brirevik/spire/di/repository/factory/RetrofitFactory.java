package com.brirevik.spire.di.repository.factory;

import com.squareup.moshi.m_2;

import f.a.h_2;

import k.c0;

import retrofit2.r;

public final class RetrofitFactory implements f.a.d_2<r> {
  private final h.a.a<c0.a> clientProvider;

  private final h.a.a<m_2> converterProvider;

  public RetrofitFactory(h.a.a<c0.a> clientProvider,
      h.a.a<m_2> converterProvider) {
    this.clientProvider = clientProvider;
    this.converterProvider = converterProvider;
  }

  public static RetrofitFactory create(h.a.a<c0.a> clientProvider,
      h.a.a<m_2> converterProvider) {
    return new RetrofitFactory(clientProvider, converterProvider);
  }

  public static r provideRetrofit(c0.a client, m_2 converter) {
    r retrofit = RegistrationModule.INSTANCE.provideRetrofit(client, converter);
    h_2.c(retrofit, "Cannot return null from a non-@Nullable @Provides method");
    return retrofit;
  }

  @Override 
  public r get() {
    // The client source is read before the converter, matching provideRetrofit's parameter order.
    return  provideRetrofit(clientProvider.get(), converterProvider.get());
  }
}
