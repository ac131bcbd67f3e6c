/*
 * Builds AppViewModel instances for Dagger. The factory holds eight javax.inject providers, and
 * get() takes one value from each and passes them in a fixed order to newInstance, which calls the
 * AppViewModel constructor. create and the public constructor both build the factory. newInstance
 * can also be called directly when the caller already holds all eight dependencies. Nothing is
 * cached, so each get() asks every provider again.
 */
package com.brirevik.spire.di.app.factory;

import android.app.Application;

import com.brirevik.spire.playback.RecordingStateProvider;
import com.brirevik.spire.audio.engine.soundcheck.SoundcheckSuspendActions;
import com.brirevik.spire.project.nativewrapper.TrackColorProvider;
import com.brirevik.spire.remote.RemoteRequests;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.project.model.SelectionEvents;
import com.brirevik.spire.workspace.model.state.ViewEvent;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModelFactory implements Factory<AppViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<CurrentProjectProvider> sessionProvider;

  private final Provider<RecordingStateProvider> settingsProvider;

  private final Provider<RemoteRequests> remoteProvider;

  private final Provider<TrackColorProvider> nativeProvider;

  private final Provider<SelectionEvents> projectProvider;

  private final Provider<ViewEvent> audioProvider;

  private final Provider<SoundcheckSuspendActions> storageProvider;

  /**
   * Only stores the providers and calls none of them, so no dependency is resolved until get(). A
   * null provider is not rejected here; it surfaces as a NullPointerException inside get().
   */
  public AppModelFactory(
      Provider<Application> applicationProvider,
      Provider<CurrentProjectProvider> sessionProvider,
      Provider<RecordingStateProvider> settingsProvider,
      Provider<RemoteRequests> remoteProvider,
      Provider<TrackColorProvider> nativeProvider,
      Provider<SelectionEvents> projectProvider,
      Provider<ViewEvent> audioProvider,
      Provider<SoundcheckSuspendActions> storageProvider) {
    this.applicationProvider = applicationProvider;
    this.sessionProvider = sessionProvider;
    this.settingsProvider = settingsProvider;
    this.remoteProvider = remoteProvider;
    this.nativeProvider = nativeProvider;
    this.projectProvider = projectProvider;
    this.audioProvider = audioProvider;
    this.storageProvider = storageProvider;
  }

  /**
   * Static equivalent of the constructor with no caching, so each call yields a separate factory.
   */
  public static AppModelFactory create(
      Provider<Application> applicationProvider,
      Provider<CurrentProjectProvider> sessionProvider,
      Provider<RecordingStateProvider> settingsProvider,
      Provider<RemoteRequests> remoteProvider,
      Provider<TrackColorProvider> nativeProvider,
      Provider<SelectionEvents> projectProvider,
      Provider<ViewEvent> audioProvider,
      Provider<SoundcheckSuspendActions> storageProvider) {
    return new AppModelFactory(applicationProvider, sessionProvider, settingsProvider, remoteProvider, nativeProvider, projectProvider, audioProvider, storageProvider);
  }

  /**
   * Forwards its eight arguments unchanged and in the same order to the AppViewModel constructor,
   * with no null checks of its own.
   */
  public static AppViewModel newInstance(Application application, CurrentProjectProvider session,
      RecordingStateProvider settings, RemoteRequests remote, TrackColorProvider nativeRequests,
      SelectionEvents store, ViewEvent playback,
      SoundcheckSuspendActions soundcheckStorageProvider) {
    return new AppViewModel(application, session, settings, remote, nativeRequests, store, playback, soundcheckStorageProvider);
  }

  @Override 
  public AppViewModel get() {
    // Providers are resolved left to right, applicationProvider first and storageProvider last. If
    // one throws, the later ones are not called and no view model is built.
    return  newInstance(applicationProvider.get(), sessionProvider.get(), settingsProvider.get(), remoteProvider.get(), nativeProvider.get(), projectProvider.get(), audioProvider.get(), storageProvider.get());
  }
}
