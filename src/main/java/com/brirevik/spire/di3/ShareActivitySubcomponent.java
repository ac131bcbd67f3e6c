/*
 * Dagger subcomponent that injects members into a ShareActivity; its nested Builder creates the
 * injector from the activity instance.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.ShareActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ShareActivitySubcomponent extends AndroidInjector<ShareActivity> {
  @Subcomponent.Factory
  public interface Builder extends AndroidInjector.Factory<ShareActivity> {}
}
