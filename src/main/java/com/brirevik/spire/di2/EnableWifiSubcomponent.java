package com.brirevik.spire.di2;

import com.brirevik.spire.connection.ui.EnableWifiActivity;

import dagger.android.AndroidInjector;

/**
 * Injects an EnableWifiActivity. Builder makes one injector per activity instance.
 */
public interface EnableWifiSubcomponent extends
    AndroidInjector<EnableWifiActivity> {
  interface Builder extends AndroidInjector.Factory<EnableWifiActivity> {}
}
