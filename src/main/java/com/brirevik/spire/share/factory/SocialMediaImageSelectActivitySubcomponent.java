/*
 * Declares a Dagger subcomponent that injects members into SocialMediaImageSelectActivity, plus
 * the nested factory Dagger uses to create it for a given activity.
 */
package com.brirevik.spire.share.factory;

import com.brirevik.spire.sharing.ui.SocialMediaImageSelectActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SocialMediaImageSelectActivitySubcomponent extends AndroidInjector<SocialMediaImageSelectActivity> {
  @Subcomponent.Factory
  public interface Builder extends AndroidInjector.Factory<SocialMediaImageSelectActivity> {}
}
