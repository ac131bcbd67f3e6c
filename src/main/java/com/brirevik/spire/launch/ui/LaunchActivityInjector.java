package com.brirevik.spire.launch.ui;

import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.playback.RecordingStateProvider;

public final class LaunchActivityInjector {
  public static void injectViewModelFactory(LaunchActivity instance,
      RecordingStateProvider recordingManager) {
    // Stores the RecordingStateProvider in viewModelFactory, with no null check.
    instance.viewModelFactory = recordingManager;
  }

  public static void injectTracker(LaunchActivity instance, AnalyticsManager analyticsManager) {
    // Overwrites any earlier tracker value.
    instance.tracker = analyticsManager;
  }
}
