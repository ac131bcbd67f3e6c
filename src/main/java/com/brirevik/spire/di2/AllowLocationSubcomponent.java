package com.brirevik.spire.di2;

import com.brirevik.spire.connection.ui.AllowLocationActivity;

import dagger.android.AndroidInjector;

/**
 * Injects an AllowLocationActivity. Builder makes one injector per activity instance.
 */
public interface AllowLocationSubcomponent extends AndroidInjector<AllowLocationActivity> {
  interface Builder extends AndroidInjector.Factory<AllowLocationActivity> {}
}
