/*
 * Declares a Dagger subcomponent whose factory creates an injector that fills the injected members
 * of an EditFragment.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.edit.EditFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface EditFragmentSubcomponent extends AndroidInjector<EditFragment> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<EditFragment> { }
}
