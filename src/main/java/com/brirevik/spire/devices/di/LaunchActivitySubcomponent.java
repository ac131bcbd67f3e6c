package com.brirevik.spire.devices.di;

import com.brirevik.spire.launch.ui.LaunchActivity;
import dagger.android.AndroidInjector;

/**
 * Injector for LaunchActivity; LaunchActivityInject's create receives the activity to inject.
 */
public interface LaunchActivitySubcomponent extends AndroidInjector<LaunchActivity> {

  interface LaunchActivityInject extends AndroidInjector.Factory<LaunchActivity> {

  }
}
