/*
 * Dagger subcomponent that injects a GenreSelectionActivity; its nested factory creates the
 * subcomponent for a given activity instance, as AndroidInjector.Factory requires.
 */
package com.brirevik.spire.app.di.genre;

import com.brirevik.spire.analytics.ui.GenreSelectionActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface GenreSelectionSubcomponent extends AndroidInjector<GenreSelectionActivity> {

    @Subcomponent.Factory
    interface Builder extends AndroidInjector.Factory<GenreSelectionActivity> {}
}
