/*
 * Declares the injector that fills the injected members of an EnableWifiActivity, with a factory
 * that builds one for a given activity instance.
 */
package com.brirevik.spire.di2;

import com.brirevik.spire.connection.ui.EnableWifiActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface EnableWifiSubcomponent extends
    AndroidInjector<EnableWifiActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<EnableWifiActivity> {}
}
