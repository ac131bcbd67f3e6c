/*
 * Declares an injector for ShareProgressBottomSheetFragment and a nested Builder typed as
 * AndroidInjector.Factory for that fragment.
 */
package com.brirevik.spire.share.factory;

import com.brirevik.spire.sharing.ui.ShareProgressBottomSheetFragment;

import dagger.android.AndroidInjector;

public interface ShareProgressBottomSheetFragmentSubcomponent extends AndroidInjector<ShareProgressBottomSheetFragment> {
  public interface Builder extends AndroidInjector.Factory<ShareProgressBottomSheetFragment> {}
}
