package com.brirevik.spire.p.injection;

import com.brirevik.spire.settings.ui.SpireDeviceSettingsFragment;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link SpireDeviceSettingsFragment}
 *
 */
public interface SpireDeviceSettingsFragmentSubcomponent extends AndroidInjector<SpireDeviceSettingsFragment> {
    /**
     * {@link AndroidInjector.Factory} for {@link
     * SpireDeviceSettingsFragmentSubcomponent}
     */
    interface Builder extends AndroidInjector.Factory<SpireDeviceSettingsFragment> { }
}
