/*
 * Declares a Dagger subcomponent that injects members into FileDownloadBottomSheetFragment, plus
 * the nested factory Dagger uses to create it for a given fragment.
 */
package com.brirevik.spire.share.factory;

import com.brirevik.spire.sharing.ui.FileDownloadBottomSheetFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FileDownloadBottomSheetFragmentSubcomponent extends AndroidInjector<FileDownloadBottomSheetFragment> {
  @Subcomponent.Factory
  public interface Builder extends AndroidInjector.Factory<FileDownloadBottomSheetFragment> {}
}
