/*
 * Assembles a ProjectLoadManager by calling its constructor directly with fifteen dependencies,
 * covering project metadata and syncing, waveform storage and caching, local and remote project
 * control, remote requests and connection status, debug settings, a Context and analytics. Each
 * dependency sits behind its own provider, and get resolves all fifteen in a fixed order before
 * handing them to provideAppModule, which performs the construction. No module method is involved
 * and nothing is cached, so every get builds a new ProjectLoadManager.
 */
package com.brirevik.spire.project.manager;

import android.content.Context;

import com.brirevik.spire.devicesettings.DebugSettings;
import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.analytics.events.AnalyticsEventFactory;
import com.brirevik.spire.h.coroutine.ContextProvider;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.project.model.WaveformCache;
import com.brirevik.spire.project.repository.ProjectMetadataRepository;
import com.brirevik.spire.project.repository.ProjectSyncer;
import com.brirevik.spire.project.repository.WaveformRepository;
import com.brirevik.spire.project.utils.ClipFileChecker;
import com.brirevik.spire.remote.ConnectionStatus;
import com.brirevik.spire.remote.RemoteRequests;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory that constructs a ProjectLoadManager from its fifteen dependencies.
 */
public final class AppModule implements Factory<ProjectLoadManager> {
    /**
     * The provider fields are named loosely relative to their types; for example,
     * analyticsProvider carries DebugSettings, engineProvider carries AnalyticsEventFactory and
     * timerProvider carries ContextProvider, so match on the type parameter, not the name, when
     * wiring a new dependency.
     */
    private final Provider<ProjectMetadataRepository> fileStoreProvider;

    private final Provider<ProjectSyncer> sessionStoreProvider;

    private final Provider<ConnectionStatus> remoteStoreProvider;

    private final Provider<WaveformRepository> exportStoreProvider;

    private final Provider<WaveformCache> trackListProvider;

    private final Provider<CurrentProjectProvider> modelProvider;

    private final Provider<LocalProjectControl> stateProvider;

    /**
     * Holds the RemoteProjectControl binding, which is passed eighth, right after the
     * LocalProjectControl from stateProvider.
     */
    private final Provider<RemoteProjectControl> controllerProvider;

    private final Provider<ContextProvider> timerProvider;

    private final Provider<ClipFileChecker> projectUtilsProvider;

    private final Provider<RemoteRequests> remoteProvider;

    /**
     * This DebugSettings provider supplies the twelfth argument, the one provideAppModule names
     * analytics.
     */
    private final Provider<DebugSettings> analyticsProvider;

    private final Provider<Context> contextProvider;

    private final Provider<AnalyticsManager> mixerProvider;

    private final Provider<AnalyticsEventFactory> engineProvider;

    public AppModule(Provider<ProjectMetadataRepository> fileStoreProvider,
            Provider<ProjectSyncer> sessionStoreProvider,
            Provider<ConnectionStatus> remoteStoreProvider,
            Provider<WaveformRepository> exportStoreProvider,
            Provider<WaveformCache> trackListProvider,
            Provider<CurrentProjectProvider> modelProvider,
            Provider<LocalProjectControl> stateProvider,
            Provider<RemoteProjectControl> controllerProvider,
            Provider<ContextProvider> timerProvider,
            Provider<ClipFileChecker> projectUtilsProvider,
            Provider<RemoteRequests> remoteProvider,
            Provider<DebugSettings> analyticsProvider,
            Provider<Context> contextProvider,
            Provider<AnalyticsManager> mixerProvider,
            Provider<AnalyticsEventFactory> engineProvider) {
        this.fileStoreProvider = fileStoreProvider;
        this.sessionStoreProvider = sessionStoreProvider;
        this.remoteStoreProvider = remoteStoreProvider;
        this.exportStoreProvider = exportStoreProvider;
        this.trackListProvider = trackListProvider;
        this.modelProvider = modelProvider;
        this.stateProvider = stateProvider;
        this.controllerProvider = controllerProvider;
        this.timerProvider = timerProvider;
        this.projectUtilsProvider = projectUtilsProvider;
        this.remoteProvider = remoteProvider;
        this.analyticsProvider = analyticsProvider;
        this.contextProvider = contextProvider;
        this.mixerProvider = mixerProvider;
        this.engineProvider = engineProvider;
    }

    @Override
    public ProjectLoadManager get() {
        // All fifteen providers are resolved left to right, in exactly the order provideAppModule
        // declares its parameters. Adding a dependency means changing the field list, the
        // constructor, create, this call and provideAppModule together, keeping one order across
        // all five.
        return provideAppModule(fileStoreProvider.get(), sessionStoreProvider.get(),
                remoteStoreProvider.get(), exportStoreProvider.get(), trackListProvider.get(),
                modelProvider.get(), stateProvider.get(), controllerProvider.get(),
                timerProvider.get(), projectUtilsProvider.get(), remoteProvider.get(),
                analyticsProvider.get(), contextProvider.get(), mixerProvider.get(),
                engineProvider.get());
    }

    /**
     * Wraps the given providers without resolving any of them, so resolution waits until get is
     * called.
     */
    public static AppModule create(Provider<ProjectMetadataRepository> fileStoreProvider,
            Provider<ProjectSyncer> sessionStoreProvider,
            Provider<ConnectionStatus> remoteStoreProvider,
            Provider<WaveformRepository> exportStoreProvider,
            Provider<WaveformCache> trackListProvider,
            Provider<CurrentProjectProvider> modelProvider,
            Provider<LocalProjectControl> stateProvider,
            Provider<RemoteProjectControl> controllerProvider,
            Provider<ContextProvider> timerProvider,
            Provider<ClipFileChecker> projectUtilsProvider,
            Provider<RemoteRequests> remoteProvider,
            Provider<DebugSettings> analyticsProvider,
            Provider<Context> contextProvider,
            Provider<AnalyticsManager> mixerProvider,
            Provider<AnalyticsEventFactory> engineProvider) {
        // All fifteen parameter types here are distinct, so passing two providers in swapped
        // positions stops compilation rather than silently crossing dependencies.
        return new AppModule(fileStoreProvider, sessionStoreProvider, remoteStoreProvider,
                exportStoreProvider, trackListProvider, modelProvider, stateProvider,
                controllerProvider, timerProvider, projectUtilsProvider, remoteProvider,
                analyticsProvider, contextProvider, mixerProvider, engineProvider);
    }

    /**
     * The static form lets callers build a ProjectLoadManager from instances they already hold,
     * skipping the providers entirely.
     */
    public static ProjectLoadManager provideAppModule(ProjectMetadataRepository fileStore,
            ProjectSyncer sessionStore, ConnectionStatus remoteStore,
            WaveformRepository exportStore, WaveformCache trackList,
            CurrentProjectProvider model, LocalProjectControl state, RemoteProjectControl controller,
            ContextProvider timer, ClipFileChecker projectUtils, RemoteRequests remote,
            DebugSettings analytics, Context context, AnalyticsManager mixer,
            AnalyticsEventFactory engine) {
        // There is no null check on the result, because a constructor call cannot yield null. The
        // arguments pass through unchecked, so any null a provider returns reaches
        // ProjectLoadManager as it is.
        return new ProjectLoadManager(fileStore, sessionStore, remoteStore, exportStore, trackList,
                model, state, controller, timer, projectUtils, remote, analytics, context, mixer,
                engine);
    }
}
