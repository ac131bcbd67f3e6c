package com.brirevik.spire.p.injection;

import com.brirevik.spire.settings.ui.DebugSettingsFragment;

import dagger.android.AndroidInjector;

/**
 * Injector for {@link DebugSettingsFragment}
 *
 */
public interface DebugSettingsFragmentSubcomponent extends AndroidInjector<DebugSettingsFragment> {
    /**
     * {@link AndroidInjector.Factory} for {@link
     * DebugSettingsFragmentSubcomponent}
     */
    interface Builder extends AndroidInjector.Factory<DebugSettingsFragment> { }
}
