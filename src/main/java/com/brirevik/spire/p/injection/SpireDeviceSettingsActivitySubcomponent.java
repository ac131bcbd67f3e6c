package com.brirevik.spire.p.injection;

import com.brirevik.spire.settings.ui.SpireDeviceSettingsActivity;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link SpireDeviceSettingsActivity}
 *
 */
public interface SpireDeviceSettingsActivitySubcomponent extends AndroidInjector<SpireDeviceSettingsActivity> {
    /**
     * {@link AndroidInjector.Factory} for {@link
     * SpireDeviceSettingsActivitySubcomponent}
     */
    interface Builder extends AndroidInjector.Factory<SpireDeviceSettingsActivity> { }
}
