package com.brirevik.spire.devices.di;

import com.brirevik.spire.launch.ui.EulaActivity;
import dagger.android.AndroidInjector;

/**
 * Injector for EulaActivity; Builder's create receives the activity instance to inject.
 */
public interface EulaActivitySubcomponent extends AndroidInjector<EulaActivity> {

  interface Builder extends AndroidInjector.Factory<EulaActivity> {
  }
}
