/*
 * Declares the injector that fills the injected members of an AppUpdateNeededActivity, with a
 * factory that builds one for a given activity instance.
 */
package com.brirevik.spire.di2;

import com.brirevik.spire.connection.ui.AppUpdateNeededActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface AppUpdateNeededSubcomponent extends
    AndroidInjector<AppUpdateNeededActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<AppUpdateNeededActivity> {}
}
