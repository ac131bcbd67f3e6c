/*
 * Declares the injector that fills the injected members of a PhysicalVerificationActivity, with a
 * factory that builds one for a given activity instance.
 */
package com.brirevik.spire.di2;

import com.brirevik.spire.connection.ui.PhysicalVerificationActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface PhysicalVerificationSubcomponent extends
    AndroidInjector<PhysicalVerificationActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<PhysicalVerificationActivity> {}
}
