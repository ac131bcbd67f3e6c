/*
 * Dagger subcomponent that injects members into a SoundcheckFragment; the nested Builder creates
 * the injector from the fragment instance.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.soundcheck.SoundcheckFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SoundcheckFragmentSubcomponent extends AndroidInjector<SoundcheckFragment> {
  @Subcomponent.Factory
  public interface Builder extends AndroidInjector.Factory<SoundcheckFragment> {}
}
