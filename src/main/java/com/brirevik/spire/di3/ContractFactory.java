/*
 * Produces a WaveformCache for Dagger from a single RemoteProjectIdTracker via
 * SpireModule.INSTANCE.provideProjectIdModel, and rejects a null result with a
 * NullPointerException.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.manager.RemoteProjectIdTracker;
import com.brirevik.spire.project.model.WaveformCache;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContractFactory implements Factory<WaveformCache> {
  private final Provider<RemoteProjectIdTracker> viewModel;

  public ContractFactory(Provider<RemoteProjectIdTracker> viewModel) {
    this.viewModel = viewModel;
  }

  public static ContractFactory create(Provider<RemoteProjectIdTracker> viewModel) {
    return new ContractFactory(viewModel);
  }

  public static WaveformCache provideContract(RemoteProjectIdTracker viewModel) {
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideProjectIdModel(viewModel), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public WaveformCache get() {
    // The tracker is fetched from its provider on every get(), so this factory keeps no instance
    // of its own.
    return provideContract(viewModel.get());
  }
}
