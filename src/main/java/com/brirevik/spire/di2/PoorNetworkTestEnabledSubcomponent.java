/*
 * Declares the injector that fills the injected members of a PoorNetworkTestEnabledActivity, with
 * a factory that builds one for a given activity instance.
 */
package com.brirevik.spire.di2;

import com.brirevik.spire.connection.ui.PoorNetworkTestEnabledActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface PoorNetworkTestEnabledSubcomponent extends
    AndroidInjector<PoorNetworkTestEnabledActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<PoorNetworkTestEnabledActivity> {}
}
