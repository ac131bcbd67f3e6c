package com.brirevik.spire.devices.di;

import com.brirevik.spire.launch.ui.WelcomeActivity;
import dagger.android.AndroidInjector;

/**
 * Injector for WelcomeActivity; Builder's create receives the activity instance to inject.
 */
public interface WelcomeActivitySubcomponent extends AndroidInjector<WelcomeActivity> {

  interface Builder extends AndroidInjector.Factory<WelcomeActivity> {
  }
}
