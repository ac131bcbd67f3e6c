package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.edit.EditFragment;

import dagger.android.AndroidInjector;

/**
 * Injects members into an EditFragment. Builder creates an injector per instance.
 */
public interface EditFragmentSubcomponent extends AndroidInjector<EditFragment> {
  interface Builder extends AndroidInjector.Factory<EditFragment> { }
}
