package com.brirevik.spire.di2;

import com.brirevik.spire.registration.ui.RegistrationActivity;

import dagger.android.AndroidInjector;

/**
 * Injects a RegistrationActivity. Builder makes one injector per activity instance.
 */
public interface RegistrationSubcomponent extends
    AndroidInjector<RegistrationActivity> {
  interface Builder extends AndroidInjector.Factory<RegistrationActivity> {}
}
