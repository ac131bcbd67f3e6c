package com.brirevik.spire.share.factory;

import com.brirevik.spire.sharing.ui.FileDownloadBottomSheetFragment;

import dagger.android.AndroidInjector;

/**
 * Injects a FileDownloadBottomSheetFragment; Builder creates the injector for a given instance.
 */
public interface FileDownloadBottomSheetFragmentSubcomponent extends AndroidInjector<FileDownloadBottomSheetFragment> {
  public interface Builder extends AndroidInjector.Factory<FileDownloadBottomSheetFragment> {}
}
