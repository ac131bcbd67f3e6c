package com.brirevik.spire.p.injection;

import com.brirevik.spire.settings.ui.SettingsFragment;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link SettingsFragment}
 *
 */
public interface SettingsFragmentSubcomponent extends AndroidInjector<SettingsFragment> {
    /**
     * {@link AndroidInjector.Factory} for {@link SettingsFragmentSubcomponent}
     */
    interface Builder extends AndroidInjector.Factory<SettingsFragment> { }
}
