package com.brirevik.spire.di2;

import com.brirevik.spire.connection.ui.PhysicalVerificationActivity;

import dagger.android.AndroidInjector;

/**
 * Injects a PhysicalVerificationActivity. Builder makes one injector per activity instance.
 */
public interface PhysicalVerificationSubcomponent extends
    AndroidInjector<PhysicalVerificationActivity> {
  interface Builder extends AndroidInjector.Factory<PhysicalVerificationActivity> {}
}
