package com.brirevik.spire.di2;

import com.brirevik.spire.connection.ui.PoorNetworkTestEnabledActivity;

import dagger.android.AndroidInjector;

/**
 * Injects a PoorNetworkTestEnabledActivity. Builder makes one injector per activity instance.
 */
public interface PoorNetworkTestEnabledSubcomponent extends
    AndroidInjector<PoorNetworkTestEnabledActivity> {
  interface Builder extends AndroidInjector.Factory<PoorNetworkTestEnabledActivity> {}
}
