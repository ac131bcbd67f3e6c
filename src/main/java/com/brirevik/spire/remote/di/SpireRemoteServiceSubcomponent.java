/*
 * Declares the Dagger subcomponent that injects members into a SpireRemoteService, and is created
 * through its nested factory.
 */
package com.brirevik.spire.remote.di;

import com.brirevik.spire.remote.SpireRemoteService;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Injector for {@link SpireRemoteService}.
 */
@Subcomponent
public interface SpireRemoteServiceSubcomponent extends AndroidInjector<SpireRemoteService> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<SpireRemoteService> {}
}
