/*
 * Static setters that write dependencies straight into ProjectActivity fields, which must
 * therefore be visible within this package. None of them checks for null or requires a call order,
 * and each call replaces the field's earlier value.
 */
package com.brirevik.spire.project.ui;

import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.project.model.TrackingViewModel;

import dagger.android.DispatchingAndroidInjector;

/**
 * Fires injection into {@link ProjectActivity}.
 */
public final class ProjectActivityInjector {

    public static void injectProjectSessionStore(ProjectActivity activity, TrackingViewModel viewModel) {
        activity.trackingViewModel = viewModel;
    }

    public static void injectProjectAudioController(ProjectActivity activity, AnalyticsManager analyticsManager) {
        activity.analyticsManager = analyticsManager;
    }

    public static void injectAndroidInjector(ProjectActivity activity, DispatchingAndroidInjector<Object> injector) {
        activity.androidInjector = injector;
    }

}
