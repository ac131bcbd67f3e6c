/*
 * Builds a ViewModelFactory from a map that pairs each ViewModel class with a provider of that
 * view model, fetching the map from its provider on each get call.
 */
package com.brirevik.spire.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class ViewModelFactoryProvider
    implements Factory<ViewModelFactory> {
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapProvider;

  public ViewModelFactoryProvider(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapProvider) {
    this.mapProvider = mapProvider;
  }

  @Override
  public ViewModelFactory get() {
    // The whole map is fetched on each call, but its ViewModel providers are handed over uncalled,
    // so no view model is built here.
    return newInstance(mapProvider.get());
  }

  public static ViewModelFactoryProvider create(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapProvider) {
    return new ViewModelFactoryProvider(mapProvider);
  }

  public static ViewModelFactory newInstance(
      Map<Class<? extends ViewModel>, Provider<ViewModel>> providers) {
    // The map is passed to the constructor as received, with no null check.
    return new ViewModelFactory(providers);
  }
}
