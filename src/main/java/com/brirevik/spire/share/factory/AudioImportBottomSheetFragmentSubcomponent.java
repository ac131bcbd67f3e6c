/*
 * Declares a Dagger subcomponent that injects members into AudioImportBottomSheetFragment, plus
 * the nested factory Dagger uses to create it for a given fragment.
 */
package com.brirevik.spire.share.factory;

import com.brirevik.spire.sharing.ui.AudioImportBottomSheetFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface AudioImportBottomSheetFragmentSubcomponent extends AndroidInjector<AudioImportBottomSheetFragment> {
  @Subcomponent.Factory
  public interface Builder extends AndroidInjector.Factory<AudioImportBottomSheetFragment> {}
}
