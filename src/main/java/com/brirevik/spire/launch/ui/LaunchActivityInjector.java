/*
 * Static helpers that write injected dependencies into a LaunchActivity's fields, one field per
 * method.
 */
package com.brirevik.spire.launch.ui;

import com.brirevik.spire.analytics.manager.AnalyticsManager;
import androidx.lifecycle.ViewModelProvider;

public final class LaunchActivityInjector {
  public static void injectViewModelFactory(LaunchActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Stores the factory in viewModelFactory, with no null check.
    instance.viewModelFactory = viewModelFactory;
  }

  /**
   * Assigns the AnalyticsManager to the activity's tracker field, also without a null check.
   */
  public static void injectTracker(LaunchActivity instance, AnalyticsManager analyticsManager) {
    instance.tracker = analyticsManager;
  }
}
