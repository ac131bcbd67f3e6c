package com.brirevik.spire.share.factory;

import com.brirevik.spire.sharing.ui.ProjectImportBottomSheetFragment;

import dagger.android.AndroidInjector;

/**
 * Injects a ProjectImportBottomSheetFragment; Builder creates the injector for a given instance.
 */
public interface ProjectImportBottomSheetFragmentSubcomponent extends AndroidInjector<ProjectImportBottomSheetFragment> {
  public interface Builder extends AndroidInjector.Factory<ProjectImportBottomSheetFragment> {}
}
