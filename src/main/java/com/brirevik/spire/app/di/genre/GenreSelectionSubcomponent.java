package com.brirevik.spire.app.di.genre;

import com.brirevik.spire.analytics.ui.GenreSelectionActivity;

import dagger.android.AndroidInjector;

/**
 * Injects a GenreSelectionActivity. Builder is the factory that creates it for each instance.
 */
public interface GenreSelectionSubcomponent extends AndroidInjector<GenreSelectionActivity> {

    interface Builder extends AndroidInjector.Factory<GenreSelectionActivity> {}
}
