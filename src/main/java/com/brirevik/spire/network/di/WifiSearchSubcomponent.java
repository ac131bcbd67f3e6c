package com.brirevik.spire.network.di;

import com.brirevik.spire.network.ui.WifiSearchActivity;
import dagger.android.AndroidInjector;

/**
 * Injector for WifiSearchActivity; Builder's create receives the activity to inject.
 */
public interface WifiSearchSubcomponent extends AndroidInjector<WifiSearchActivity> {

  interface Builder extends AndroidInjector.Factory<WifiSearchActivity> {
  }
}
