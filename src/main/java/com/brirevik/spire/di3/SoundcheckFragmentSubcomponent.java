package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.soundcheck.SoundcheckFragment;

import dagger.android.AndroidInjector;

/**
 * Injects the members of an existing SoundcheckFragment; Builder makes one injector per fragment.
 */
public interface SoundcheckFragmentSubcomponent extends AndroidInjector<SoundcheckFragment> {
  public interface Builder extends AndroidInjector.Factory<SoundcheckFragment> {}
}
