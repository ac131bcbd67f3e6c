package com.brirevik.spire.p.injection;

import com.brirevik.spire.settings.ui.DebugSettingsActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Injector for {@link DebugSettingsActivity}
 *
 */
@Subcomponent
public interface DebugSettingsActivitySubcomponent extends AndroidInjector<DebugSettingsActivity> {
    /**
     * {@link AndroidInjector.Factory} for {@link
     * DebugSettingsActivitySubcomponent}
     */
    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<DebugSettingsActivity> { }
}
