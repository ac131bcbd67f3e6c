package com.brirevik.spire.share.factory;

import com.brirevik.spire.sharing.ui.SocialMediaImageSelectActivity;

import dagger.android.AndroidInjector;

/**
 * Injects a SocialMediaImageSelectActivity; Builder creates the injector for a given instance.
 */
public interface SocialMediaImageSelectActivitySubcomponent extends AndroidInjector<SocialMediaImageSelectActivity> {
  public interface Builder extends AndroidInjector.Factory<SocialMediaImageSelectActivity> {}
}
