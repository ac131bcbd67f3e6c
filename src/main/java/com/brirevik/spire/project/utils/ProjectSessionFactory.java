/*
 * Produces TimelineZoomViewModel instances for Dagger from four dependencies held as Provider
 * objects. The constructor and create() only store the providers. get() resolves each provider and
 * passes the values to the static provideTimelineZoomViewModel, which callers can also use
 * directly with ready instances. That method constructs a new view model on every call, so get()
 * never hands back a cached one.
 */
package com.brirevik.spire.project.utils;

import com.brirevik.spire.playback.MultitrackControls;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.project.manager.EditingModeController;
import com.brirevik.spire.project.manager.MultitrackEditor;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProjectSessionFactory implements Factory<TimelineZoomViewModel> {
  private final Provider<CurrentProjectProvider> currentProjectProviderProvider;

  private final Provider<MultitrackControls> multitrackControlsProvider;

  private final Provider<EditingModeController> editingModeControllerProvider;

  private final Provider<MultitrackEditor> multitrackEditorProvider;

  public ProjectSessionFactory(Provider<CurrentProjectProvider> currentProjectProviderProvider,
      Provider<MultitrackControls> multitrackControlsProvider,
      Provider<EditingModeController> editingModeControllerProvider,
      Provider<MultitrackEditor> multitrackEditorProvider) {
    this.currentProjectProviderProvider = currentProjectProviderProvider;
    this.multitrackControlsProvider = multitrackControlsProvider;
    this.editingModeControllerProvider = editingModeControllerProvider;
    this.multitrackEditorProvider = multitrackEditorProvider;
  }

  @Override
  public TimelineZoomViewModel get() {
    // Java evaluates these arguments left to right, so the providers are queried in parameter
    // order. If one throws, the later ones are not queried and no view model is built. A null
    // provider field fails here with a NullPointerException.
    return provideTimelineZoomViewModel(currentProjectProviderProvider.get(), multitrackControlsProvider.get(), editingModeControllerProvider.get(), multitrackEditorProvider.get());
  }

  public static ProjectSessionFactory create(Provider<CurrentProjectProvider> currentProjectProviderProvider,
      Provider<MultitrackControls> multitrackControlsProvider,
      Provider<EditingModeController> editingModeControllerProvider,
      Provider<MultitrackEditor> multitrackEditorProvider) {
    return new ProjectSessionFactory(currentProjectProviderProvider, multitrackControlsProvider, editingModeControllerProvider, multitrackEditorProvider);
  }

  public static TimelineZoomViewModel provideTimelineZoomViewModel(
      CurrentProjectProvider currentProjectProvider, MultitrackControls multitrackControls,
      EditingModeController editingModeController, MultitrackEditor multitrackEditor) {
    // The four arguments are not null-checked here; they go to the constructor unchanged and in
    // the same order.
    return new TimelineZoomViewModel(currentProjectProvider, multitrackControls, editingModeController, multitrackEditor);
  }
}
