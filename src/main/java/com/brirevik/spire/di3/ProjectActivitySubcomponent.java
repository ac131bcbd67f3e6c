package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.ProjectActivity;

import dagger.android.AndroidInjector;

/**
 * Injects members into a ProjectActivity. Builder creates an injector per instance.
 */
public interface ProjectActivitySubcomponent extends AndroidInjector<ProjectActivity> {
  interface Builder extends AndroidInjector.Factory<ProjectActivity> { }
}
