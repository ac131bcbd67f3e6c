/*
 * Declares the injector that fills the injected members of an AllowLocationActivity, with a
 * factory that builds one for a given activity instance.
 */
package com.brirevik.spire.di2;

import com.brirevik.spire.connection.ui.AllowLocationActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface AllowLocationSubcomponent extends AndroidInjector<AllowLocationActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<AllowLocationActivity> {}
}
