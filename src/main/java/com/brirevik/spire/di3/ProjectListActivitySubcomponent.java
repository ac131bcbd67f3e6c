/*
 * Declares a Dagger subcomponent whose factory creates an injector that fills the injected members
 * of a ProjectListActivity.
 */
package com.brirevik.spire.di3;

import com.brirevik.spire.project.ui.ProjectListActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ProjectListActivitySubcomponent extends AndroidInjector<ProjectListActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<ProjectListActivity> { }
}
