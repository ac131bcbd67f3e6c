package com.brirevik.spire.p.injection;

import com.brirevik.spire.settings.ui.DebugSettingsFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Injector for {@link DebugSettingsFragment}
 *
 */
@Subcomponent
public interface DebugSettingsFragmentSubcomponent extends AndroidInjector<DebugSettingsFragment> {
    /**
     * {@link AndroidInjector.Factory} for {@link
     * DebugSettingsFragmentSubcomponent}
     */
    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<DebugSettingsFragment> { }
}
