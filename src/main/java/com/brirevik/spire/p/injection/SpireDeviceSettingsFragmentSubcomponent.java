package com.brirevik.spire.p.injection;

import com.brirevik.spire.settings.ui.SpireDeviceSettingsFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Injector for {@link SpireDeviceSettingsFragment}
 *
 */
@Subcomponent
public interface SpireDeviceSettingsFragmentSubcomponent extends AndroidInjector<SpireDeviceSettingsFragment> {
    /**
     * {@link AndroidInjector.Factory} for {@link
     * SpireDeviceSettingsFragmentSubcomponent}
     */
    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<SpireDeviceSettingsFragment> { }
}
