/*
 * Declares the injector that fills the injected members of a ConnectActivity, with a factory that
 * builds one for a given activity instance.
 */
package com.brirevik.spire.di2;

import com.brirevik.spire.connection.ui.ConnectActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ConnectSubcomponent extends
    AndroidInjector<ConnectActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<ConnectActivity> {}
}
