package com.brirevik.spire.di2;

import com.brirevik.spire.connection.ui.AppUpdateNeededActivity;

import dagger.android.AndroidInjector;

/**
 * Injects an AppUpdateNeededActivity. Builder makes one injector per activity instance.
 */
public interface AppUpdateNeededSubcomponent extends
    AndroidInjector<AppUpdateNeededActivity> {
  interface Builder extends AndroidInjector.Factory<AppUpdateNeededActivity> {}
}
