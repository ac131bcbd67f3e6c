package com.brirevik.spire.di.app.factory;

import android.app.Application;

import com.brirevik.spire.playback.RecordingStateProvider;
import com.brirevik.spire.audio.engine.soundcheck.SoundcheckSuspendActions;
import com.brirevik.spire.project.nativewrapper.TrackColorProvider;
import com.brirevik.spire.remote.RemoteRequests;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.project.model.SelectionEvents;
import com.brirevik.spire.workspace.model.state.ViewEvent;

/**
 * Builds an AppViewModel from eight injected sources. Every parameter type differs, so reordering
 * arguments anywhere in this chain fails to compile rather than miswiring.
 */
public final class AppModelFactory implements f.a.d_2<AppViewModel> {
  private final h.a.a<Application> applicationProvider;

  private final h.a.a<CurrentProjectProvider> sessionProvider;

  private final h.a.a<RecordingStateProvider> settingsProvider;

  private final h.a.a<RemoteRequests> remoteProvider;

  private final h.a.a<TrackColorProvider> nativeProvider;

  private final h.a.a<SelectionEvents> projectProvider;

  private final h.a.a<ViewEvent> audioProvider;

  private final h.a.a<SoundcheckSuspendActions> storageProvider;

  /**
   * Only stores the eight fields; none is read until get(), so constructing this factory touches
   * no dependency.
   */
  public AppModelFactory(
      h.a.a<Application> applicationProvider,
      h.a.a<CurrentProjectProvider> sessionProvider,
      h.a.a<RecordingStateProvider> settingsProvider,
      h.a.a<RemoteRequests> remoteProvider,
      h.a.a<TrackColorProvider> nativeProvider,
      h.a.a<SelectionEvents> projectProvider,
      h.a.a<ViewEvent> audioProvider,
      h.a.a<SoundcheckSuspendActions> storageProvider) {
    this.applicationProvider = applicationProvider;
    this.sessionProvider = sessionProvider;
    this.settingsProvider = settingsProvider;
    this.remoteProvider = remoteProvider;
    this.nativeProvider = nativeProvider;
    this.projectProvider = projectProvider;
    this.audioProvider = audioProvider;
    this.storageProvider = storageProvider;
  }

  public static AppModelFactory create(
      h.a.a<Application> applicationProvider,
      h.a.a<CurrentProjectProvider> sessionProvider,
      h.a.a<RecordingStateProvider> settingsProvider,
      h.a.a<RemoteRequests> remoteProvider,
      h.a.a<TrackColorProvider> nativeProvider,
      h.a.a<SelectionEvents> projectProvider,
      h.a.a<ViewEvent> audioProvider,
      h.a.a<SoundcheckSuspendActions> storageProvider) {
    return new AppModelFactory(applicationProvider, sessionProvider, settingsProvider, remoteProvider, nativeProvider, projectProvider, audioProvider, storageProvider);
  }

  /**
   * Static entry for callers that already hold all eight dependencies; they go to the AppViewModel
   * constructor unchanged and in order.
   */
  public static AppViewModel newInstance(Application application, CurrentProjectProvider session,
      RecordingStateProvider settings, RemoteRequests remote, TrackColorProvider nativeRequests,
      SelectionEvents store, ViewEvent playback,
      SoundcheckSuspendActions soundcheckStorageProvider) {
    return new AppViewModel(application, session, settings, remote, nativeRequests, store, playback, soundcheckStorageProvider);
  }

  @Override 
  public AppViewModel get() {
    // Arguments are evaluated left to right, so Application is fetched first and
    // SoundcheckSuspendActions last; each call yields a new AppViewModel.
    return  newInstance(applicationProvider.get(), sessionProvider.get(), settingsProvider.get(), remoteProvider.get(), nativeProvider.get(), projectProvider.get(), audioProvider.get(), storageProvider.get());
  }
}
