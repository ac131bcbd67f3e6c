/*
 * Declares a Dagger subcomponent whose factory creates an injector that fills the injected members
 * of a RecordFragment.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.record.RecordFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface RecordFragmentSubcomponent extends AndroidInjector<RecordFragment> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<RecordFragment> { }
}
