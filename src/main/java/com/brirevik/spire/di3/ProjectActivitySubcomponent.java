/*
 * Declares a Dagger subcomponent whose factory creates an injector that fills the injected members
 * of a ProjectActivity.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.ProjectActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ProjectActivitySubcomponent extends AndroidInjector<ProjectActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<ProjectActivity> { }
}
