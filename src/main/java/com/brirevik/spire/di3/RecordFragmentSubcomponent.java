package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.record.RecordFragment;

import dagger.android.AndroidInjector;

/**
 * Injects members into a RecordFragment. Builder creates an injector per instance.
 */
public interface RecordFragmentSubcomponent extends AndroidInjector<RecordFragment> {
  interface Builder extends AndroidInjector.Factory<RecordFragment> { }
}
