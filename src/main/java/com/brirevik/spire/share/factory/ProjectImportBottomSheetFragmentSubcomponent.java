/*
 * Declares a Dagger subcomponent that injects members into ProjectImportBottomSheetFragment, plus
 * the nested factory Dagger uses to create it for a given fragment.
 */
package com.brirevik.spire.share.factory;

import com.brirevik.spire.sharing.ui.ProjectImportBottomSheetFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ProjectImportBottomSheetFragmentSubcomponent extends AndroidInjector<ProjectImportBottomSheetFragment> {
  @Subcomponent.Factory
  public interface Builder extends AndroidInjector.Factory<ProjectImportBottomSheetFragment> {}
}
