/*
 * Builds TransportController objects for dependency injection. The injector hands twenty Providers
 * to create or to the constructor, and each get() call pulls one value from every Provider in a
 * fixed order and passes them through newInstance to the TransportController constructor. The
 * Providers are only stored when the factory is built, so no dependency is resolved until get()
 * runs. Each get() call constructs a new TransportController, and newInstance can also be called
 * directly with ready objects, skipping the Providers.
 */
package com.brirevik.spire.factory;

import android.app.Application;

import com.brirevik.spire.analytics.events.AnalyticsEventFactory;
import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.devicesettings.DebugSettings;
import com.brirevik.spire.firmware.repository.SecretFirmwareTestingArea;
import com.brirevik.spire.settings.model.SettingsState;
import com.brirevik.spire.project.manager.EditingModeController;
import com.brirevik.spire.project.manager.ProjectControl;
import com.brirevik.spire.project.manager.ProjectNotesController;
import com.brirevik.spire.project.manager.ProjectSyncBackgroundJob;
import com.brirevik.spire.playback.AudioEngineControl;
import com.brirevik.spire.playback.RecordingStateProvider;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.project.model.Lifecycle;
import com.brirevik.spire.project.model.TrackingViewModel;
import com.brirevik.spire.remote.ConnectionStatus;
import com.brirevik.spire.remote.RemoteRequests;
import com.brirevik.spire.remote.SpireSubscriptionHandler;
import com.brirevik.spire.audio.engine.soundcheck.RemoteEventSource;
import com.brirevik.spire.audio.engine.soundcheck.SoundcheckSuspendActions;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Implements Dagger's Factory, which is a javax.inject.Provider, so the generated graph can ask
 * this object for a TransportController wherever one is injected.
 */
public final class ApplicationViewModelFactory implements Factory<TransportController> {
    /**
     * Each field keeps one Provider in the same position as its constructor parameter. The field's
     * generic type, not its name, tells what it supplies: for example, mediaStoreProvider yields
     * AudioEngineControl and projectProvider yields SecretFirmwareTestingArea. Go by type and
     * position when adding or moving a dependency.
     */
    private final Provider<Application> applicationProvider;
    private final Provider<RemoteRequests> remoteServiceProvider;
    private final Provider<AudioEngineControl> mediaStoreProvider;
    private final Provider<RecordingStateProvider> fileStoreProvider;
    private final Provider<CurrentProjectProvider> modeProvider;
    private final Provider<TrackingViewModel> editModeProvider;
    private final Provider<Lifecycle> settingsProvider;
    private final Provider<SecretFirmwareTestingArea> projectProvider;
    private final Provider<SettingsState> audioProvider;
    private final Provider<AnalyticsManager> analyticsProvider;
    private final Provider<AnalyticsEventFactory> sessionProvider;
    private final Provider<SpireSubscriptionHandler> navigatorProvider;
    private final Provider<ProjectSyncBackgroundJob> trackListProvider;
    private final Provider<EditingModeController> clipProvider;
    private final Provider<SoundcheckSuspendActions> effectProvider;
    private final Provider<RemoteEventSource> renderProvider;
    private final Provider<ProjectNotesController> playbackProvider;
    private final Provider<ProjectControl> exportProvider;
    private final Provider<DebugSettings> permissionProvider;
    private final Provider<ConnectionStatus> remoteProvider;

    /**
     * Only stores the Providers and calls none of them, so building the factory has no side
     * effects and does not fail if a dependency cannot yet be created. No null check is made, so a
     * null Provider only shows up as a NullPointerException when get() dereferences it.
     */
    public ApplicationViewModelFactory(Provider<Application> provider, Provider<RemoteRequests> provider2, Provider<AudioEngineControl> provider3, Provider<RecordingStateProvider> provider4, Provider<CurrentProjectProvider> provider5, Provider<TrackingViewModel> provider6, Provider<Lifecycle> provider7, Provider<SecretFirmwareTestingArea> provider8, Provider<SettingsState> provider9, Provider<AnalyticsManager> provider10, Provider<AnalyticsEventFactory> provider11, Provider<SpireSubscriptionHandler> provider12, Provider<ProjectSyncBackgroundJob> provider13, Provider<EditingModeController> provider14, Provider<SoundcheckSuspendActions> provider15, Provider<RemoteEventSource> provider16, Provider<ProjectNotesController> provider17, Provider<ProjectControl> provider18, Provider<DebugSettings> provider19, Provider<ConnectionStatus> provider20) {
        this.applicationProvider = provider;
        this.remoteServiceProvider = provider2;
        this.mediaStoreProvider = provider3;
        this.fileStoreProvider = provider4;
        this.modeProvider = provider5;
        this.editModeProvider = provider6;
        this.settingsProvider = provider7;
        this.projectProvider = provider8;
        this.audioProvider = provider9;
        this.analyticsProvider = provider10;
        this.sessionProvider = provider11;
        this.navigatorProvider = provider12;
        this.trackListProvider = provider13;
        this.clipProvider = provider14;
        this.effectProvider = provider15;
        this.renderProvider = provider16;
        this.playbackProvider = provider17;
        this.exportProvider = provider18;
        this.permissionProvider = provider19;
        this.remoteProvider = provider20;
    }

    /**
     * Static entry point the generated component uses instead of the constructor. It adds nothing
     * beyond new, so both take the twenty Providers in the same order.
     */
    public static ApplicationViewModelFactory create(Provider<Application> provider, Provider<RemoteRequests> provider2, Provider<AudioEngineControl> provider3, Provider<RecordingStateProvider> provider4, Provider<CurrentProjectProvider> provider5, Provider<TrackingViewModel> provider6, Provider<Lifecycle> provider7, Provider<SecretFirmwareTestingArea> provider8, Provider<SettingsState> provider9, Provider<AnalyticsManager> provider10, Provider<AnalyticsEventFactory> provider11, Provider<SpireSubscriptionHandler> provider12, Provider<ProjectSyncBackgroundJob> provider13, Provider<EditingModeController> provider14, Provider<SoundcheckSuspendActions> provider15, Provider<RemoteEventSource> provider16, Provider<ProjectNotesController> provider17, Provider<ProjectControl> provider18, Provider<DebugSettings> provider19, Provider<ConnectionStatus> provider20) {
        return new ApplicationViewModelFactory(provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8, provider9, provider10, provider11, provider12, provider13, provider14, provider15, provider16, provider17, provider18, provider19, provider20);
    }

    /**
     * Forwards its arguments unchanged and in the same order to the TransportController
     * constructor. It performs no checks and calls no Provider, so other code such as tests can
     * build a TransportController from objects it already holds.
     */
    public static TransportController newInstance(Application application, RemoteRequests remoteRequests, AudioEngineControl audioEngineControl, RecordingStateProvider recordingStateProvider, CurrentProjectProvider currentProjectProvider, TrackingViewModel trackingViewModel, Lifecycle lifecycle, SecretFirmwareTestingArea secretFirmwareTestingArea, SettingsState settingsState, AnalyticsManager analyticsManager, AnalyticsEventFactory analyticsEventFactory, SpireSubscriptionHandler spireSubscriptionHandler, ProjectSyncBackgroundJob projectSyncBackgroundJob, EditingModeController editingModeController, SoundcheckSuspendActions soundcheckSuspendActions, RemoteEventSource remoteEventSource, ProjectNotesController projectNotesController, ProjectControl projectControl, DebugSettings debugSettings, ConnectionStatus connectionStatus) {
        return new TransportController(application, remoteRequests, audioEngineControl, recordingStateProvider, currentProjectProvider, trackingViewModel, lifecycle, secretFirmwareTestingArea, settingsState, analyticsManager, analyticsEventFactory, spireSubscriptionHandler, projectSyncBackgroundJob, editingModeController, soundcheckSuspendActions, remoteEventSource, projectNotesController, projectControl, debugSettings, connectionStatus);
    }

    /**
     * Called by the injector each time a TransportController is needed. It returns a fresh object
     * on every call, because newInstance always uses new.
     */
    @Override // javax.inject.Provider
    public TransportController get() {
        // Java evaluates these arguments left to right, so the Providers are asked in field order,
        // from applicationProvider to remoteProvider. If one get() throws, the later Providers are
        // never called and no TransportController is built. Every call resolves all twenty again,
        // so whether two TransportControllers share a dependency such as the same AnalyticsManager
        // depends only on how that Provider is scoped.
        return newInstance(this.applicationProvider.get(), this.remoteServiceProvider.get(), this.mediaStoreProvider.get(), this.fileStoreProvider.get(), this.modeProvider.get(), this.editModeProvider.get(), this.settingsProvider.get(), this.projectProvider.get(), this.audioProvider.get(), this.analyticsProvider.get(), this.sessionProvider.get(), this.navigatorProvider.get(), this.trackListProvider.get(), this.clipProvider.get(), this.effectProvider.get(), this.renderProvider.get(), this.playbackProvider.get(), this.exportProvider.get(), this.permissionProvider.get(), this.remoteProvider.get());
    }
}
