/*
 * Declares a Dagger subcomponent that injects members into ConnectToInternetForSharingFragment,
 * plus the nested factory Dagger uses to create it for a given fragment.
 */
package com.brirevik.spire.share.factory;

import com.brirevik.spire.sharing.ui.ConnectToInternetForSharingFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ConnectToInternetForSharingFragmentSubcomponent extends AndroidInjector<ConnectToInternetForSharingFragment> {
  @Subcomponent.Factory
  public interface Builder extends AndroidInjector.Factory<ConnectToInternetForSharingFragment> {}
}
