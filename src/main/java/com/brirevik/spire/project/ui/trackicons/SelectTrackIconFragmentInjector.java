/*
 * Sets dependencies directly on the fields of an existing SelectTrackIconFragment. One static
 * method assigns its viewStateSubjects and the other its viewModelFactory, and neither checks for
 * null.
 */
package com.brirevik.spire.project.ui.trackicons;

import androidx.lifecycle.ViewModelProvider;

import com.brirevik.spire.project.model.ViewStateSubjects;

public final class SelectTrackIconFragmentInjector {
  public static void injectTrackIconDependency(SelectTrackIconFragment instance,
      ViewStateSubjects trackIconDependency) {
    instance.viewStateSubjects = trackIconDependency;
  }

  public static void injectViewModelFactory(SelectTrackIconFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
