/*
 * Exposes registration state as LiveData of RegistrationManager.State. get() takes a
 * RegistrationController from its provider and passes it to
 * RegistrationModule.provideRegistrationState, and the result is null-checked before it is
 * returned. Each get() repeats the module call; the factory keeps no LiveData of its own.
 */
package com.brirevik.spire.di.repository.factory;

import androidx.lifecycle.LiveData;

import com.brirevik.spire.o.cache.RegistrationManager;
import com.brirevik.spire.registration.RegistrationController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LiveDataFactory implements Factory<LiveData<RegistrationManager.State>> {
  private final Provider<RegistrationController> repositoryProvider;

  public LiveDataFactory(Provider<RegistrationController> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static LiveDataFactory create(Provider<RegistrationController> repositoryProvider) {
    return new LiveDataFactory(repositoryProvider);
  }

  public static LiveData<RegistrationManager.State> provideLiveData(RegistrationController repository) {
    LiveData<RegistrationManager.State> data = RegistrationModule.INSTANCE.provideRegistrationState(repository);
    // A null from the module ends in a NullPointerException with this message instead of a null
    // LiveData.
    Preconditions.checkNotNull(data, "Cannot return null from a non-@Nullable @Provides method");
    return data;
  }

  @Override 
  public LiveData<RegistrationManager.State> get() {
    return  provideLiveData(repositoryProvider.get());
  }
}
