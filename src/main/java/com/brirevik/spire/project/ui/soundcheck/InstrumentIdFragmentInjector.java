/*
 * Sets dependencies directly on the fields of an existing InstrumentIdFragment. One static method
 * assigns its analyticsManager and the other its viewModelFactory, and neither checks for null.
 */
package com.brirevik.spire.project.ui.soundcheck;

import androidx.lifecycle.ViewModelProvider;

import com.brirevik.spire.analytics.manager.AnalyticsManager;

public final class InstrumentIdFragmentInjector {
  public static void injectInstrumentIdDependency(InstrumentIdFragment instance,
      AnalyticsManager instrumentIdDependency) {
    instance.analyticsManager = instrumentIdDependency;
  }

  public static void injectViewModelFactory(InstrumentIdFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
