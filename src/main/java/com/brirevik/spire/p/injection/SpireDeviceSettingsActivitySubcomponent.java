package com.brirevik.spire.p.injection;

import com.brirevik.spire.settings.ui.SpireDeviceSettingsActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Injector for {@link SpireDeviceSettingsActivity}
 *
 */
@Subcomponent
public interface SpireDeviceSettingsActivitySubcomponent extends AndroidInjector<SpireDeviceSettingsActivity> {
    /**
     * {@link AndroidInjector.Factory} for {@link
     * SpireDeviceSettingsActivitySubcomponent}
     */
    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<SpireDeviceSettingsActivity> { }
}
