package com.brirevik.spire.di2;

import com.brirevik.spire.connection.ui.ConnectActivity;

import dagger.android.AndroidInjector;

/**
 * Injects a ConnectActivity. Builder makes one injector per activity instance.
 */
public interface ConnectSubcomponent extends
    AndroidInjector<ConnectActivity> {
  interface Builder extends AndroidInjector.Factory<ConnectActivity> {}
}
