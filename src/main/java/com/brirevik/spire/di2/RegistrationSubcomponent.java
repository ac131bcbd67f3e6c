/*
 * Declares the injector that fills the injected members of a RegistrationActivity, with a factory
 * that builds one for a given activity instance.
 */
package com.brirevik.spire.di2;

import com.brirevik.spire.registration.ui.RegistrationActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface RegistrationSubcomponent extends
    AndroidInjector<RegistrationActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<RegistrationActivity> {}
}
