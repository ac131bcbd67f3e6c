/*
 * Static setters that place an AnalyticsManager and a TrackingViewModel into EffectsFragment's
 * fields without null checks. The two calls are independent, so either may run first.
 */
package com.brirevik.spire.project.ui.effects;

import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.project.model.TrackingViewModel;

/**
 * Fires injection into {@link EffectsFragment}.
 */
public final class EffectsFragmentInjector {

    public static void injectProjectAudioController(EffectsFragment fragment, AnalyticsManager analyticsManager) {
        fragment.analyticsManager = analyticsManager;
    }

    public static void injectProjectSessionStore(EffectsFragment fragment, TrackingViewModel viewModel) {
        fragment.projectUIModel = viewModel;
    }

}
