package com.brirevik.spire.network.di;

import com.brirevik.spire.network.ui.InternetConnectionFragment;
import dagger.android.AndroidInjector;

/**
 * Injector for InternetConnectionFragment; Builder's create receives the fragment to inject.
 */
public interface InternetConnectionSubcomponent extends AndroidInjector<InternetConnectionFragment> {

  interface Builder extends AndroidInjector.Factory<InternetConnectionFragment> {
  }
}
