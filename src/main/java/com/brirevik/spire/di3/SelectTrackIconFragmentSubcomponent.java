package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.trackicons.SelectTrackIconFragment;

import dagger.android.AndroidInjector;

/**
 * Injects members into a SelectTrackIconFragment. Builder creates an injector per instance.
 */
public interface SelectTrackIconFragmentSubcomponent extends AndroidInjector<SelectTrackIconFragment> {
  interface Builder extends AndroidInjector.Factory<SelectTrackIconFragment> { }
}
