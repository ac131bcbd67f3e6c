package com.brirevik.spire.p.injection;

import com.brirevik.spire.settings.ui.SettingsFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Injector for {@link SettingsFragment}
 *
 */
@Subcomponent
public interface SettingsFragmentSubcomponent extends AndroidInjector<SettingsFragment> {
    /**
     * {@link AndroidInjector.Factory} for {@link SettingsFragmentSubcomponent}
     */
    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<SettingsFragment> { }
}
