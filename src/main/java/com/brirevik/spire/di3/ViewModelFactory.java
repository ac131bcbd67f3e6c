/*
 * Produces a ProjectEditor from an EditorStatePresenter, a CurrentProjectHolder and a
 * LiveData<ConnectionState>, handed to SpireModule.INSTANCE.provideRemoteAudioEngineModel.
 * CurrentProjectHolder is the type CommandBusFactory produces, so resolving commandBus can in turn
 * resolve that factory's five dependencies.
 */
package com.brirevik.spire.di3;

import androidx.lifecycle.LiveData;

import com.brirevik.spire.playback.EditorStatePresenter;
import com.brirevik.spire.project.manager.ProjectEditor;
import com.brirevik.spire.project.model.CurrentProjectHolder;
import com.brirevik.spire.remote.ConnectionState;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ViewModelFactory implements Factory<ProjectEditor> {
  private final Provider<EditorStatePresenter> storeService;

  private final Provider<CurrentProjectHolder> commandBus;

  private final Provider<LiveData<ConnectionState>> liveData;

  public ViewModelFactory(Provider<EditorStatePresenter> storeService,
      Provider<CurrentProjectHolder> commandBus,
      Provider<LiveData<ConnectionState>> liveData) {
    this.storeService = storeService;
    this.commandBus = commandBus;
    this.liveData = liveData;
  }

  public static ViewModelFactory create(Provider<EditorStatePresenter> storeService,
      Provider<CurrentProjectHolder> commandBus,
      Provider<LiveData<ConnectionState>> liveData) {
    return new ViewModelFactory(storeService, commandBus, liveData);
  }

  public static ProjectEditor provideViewModel(EditorStatePresenter storeService,
      CurrentProjectHolder commandBus, LiveData<ConnectionState> liveData) {
    // checkNotNull turns a null result into a NullPointerException rather than a returned value.
    return Preconditions.checkNotNull(SpireModule.INSTANCE.provideRemoteAudioEngineModel(storeService, commandBus, liveData), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ProjectEditor get() {
    // On every call the providers are asked in this order: presenter, project holder, connection
    // state.
    return provideViewModel(storeService.get(), commandBus.get(), liveData.get());
  }
}
