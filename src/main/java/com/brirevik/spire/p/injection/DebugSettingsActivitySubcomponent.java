package com.brirevik.spire.p.injection;

import com.brirevik.spire.settings.ui.DebugSettingsActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link DebugSettingsActivity}
 *
 */
public interface DebugSettingsActivitySubcomponent extends AndroidInjector<DebugSettingsActivity> {
    /**
     * {@link AndroidInjector.Factory} for {@link
     * DebugSettingsActivitySubcomponent}
     */
    interface Builder extends AndroidInjector.Factory<DebugSettingsActivity> { }
}
