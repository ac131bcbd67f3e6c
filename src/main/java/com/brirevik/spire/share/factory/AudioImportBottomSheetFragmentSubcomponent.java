package com.brirevik.spire.share.factory;

import com.brirevik.spire.sharing.ui.AudioImportBottomSheetFragment;

import dagger.android.AndroidInjector;

/**
 * Injects an AudioImportBottomSheetFragment; Builder creates the injector for a given instance.
 */
public interface AudioImportBottomSheetFragmentSubcomponent extends AndroidInjector<AudioImportBottomSheetFragment> {
  public interface Builder extends AndroidInjector.Factory<AudioImportBottomSheetFragment> {}
}
