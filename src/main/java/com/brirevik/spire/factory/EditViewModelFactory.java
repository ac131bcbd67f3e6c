/*
 * Creates EditViewModel objects for the injection graph from sixteen collaborators, including a
 * LiveData of ConnectionState and a ContextProvider. The constructor keeps the Providers without
 * resolving them. Each get() asks every Provider once, in declaration order, and passes the
 * results straight through newInstance to the EditViewModel constructor, so every call builds a
 * new view model.
 */
package com.brirevik.spire.factory;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.brirevik.spire.remote.ConnectionState;
import com.brirevik.spire.remote.RemoteRequests;
import com.brirevik.spire.analytics.events.AnalyticsEventFactory;
import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.devicesettings.DebugSettings;
import com.brirevik.spire.export.internal.ImportStatusSource;
import com.brirevik.spire.export.internal.ShareProcessController;
import com.brirevik.spire.h.coroutine.ContextProvider;
import com.brirevik.spire.playback.AudioEngineControl;
import com.brirevik.spire.playback.MultitrackControls;
import com.brirevik.spire.di.session.remote.MasterAssistantCommandSender;
import com.brirevik.spire.di.session.remote.MasterAssistantState;
import com.brirevik.spire.project.manager.LocalProjectControl;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.project.model.GainParameter;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * As a Dagger Factory it also serves as a javax.inject.Provider of EditViewModel, which lets other
 * generated code hold it and request view models on demand.
 */
public final class EditViewModelFactory implements Factory<EditViewModel> {
    /**
     * Field names do not follow the supplied types: for instance, analyticsProvider yields
     * AudioEngineControl while editorProvider yields AnalyticsManager. Go by the generic type and
     * position when adding or moving a dependency.
     */
    private final Provider<Application> applicationProvider;
    private final Provider<CurrentProjectProvider> settingsProvider;
    private final Provider<DebugSettings> playerProvider;
    private final Provider<ImportStatusSource> recorderProvider;
    private final Provider<AudioEngineControl> analyticsProvider;
    private final Provider<MultitrackControls> undoProvider;
    private final Provider<ShareProcessController> selectionProvider;
    private final Provider<MasterAssistantCommandSender> clipProvider;
    private final Provider<MasterAssistantState> trackProvider;
    private final Provider<AnalyticsManager> editorProvider;
    private final Provider<GainParameter> toolProvider;
    private final Provider<RemoteRequests> remoteProvider;
    /**
     * Supplies the LiveData holder itself, not a ConnectionState value. The view model therefore
     * receives the observable and reads or observes the connection state later; nothing here
     * captures the state at construction time.
     */
    private final Provider<LiveData<ConnectionState>> liveDataProvider;
    private final Provider<LocalProjectControl> stateProvider;
    private final Provider<ContextProvider> telemetryProvider;
    private final Provider<AnalyticsEventFactory> messageProvider;

    /**
     * Assigns each Provider to its field without invoking it. A null Provider is accepted here and
     * only fails when get() dereferences it.
     */
    public EditViewModelFactory(Provider<Application> provider, Provider<CurrentProjectProvider> provider2, Provider<DebugSettings> provider3, Provider<ImportStatusSource> provider4, Provider<AudioEngineControl> provider5, Provider<MultitrackControls> provider6, Provider<ShareProcessController> provider7, Provider<MasterAssistantCommandSender> provider8, Provider<MasterAssistantState> provider9, Provider<AnalyticsManager> provider10, Provider<GainParameter> provider11, Provider<RemoteRequests> provider12, Provider<LiveData<ConnectionState>> provider13, Provider<LocalProjectControl> provider14, Provider<ContextProvider> provider15, Provider<AnalyticsEventFactory> provider16) {
        this.applicationProvider = provider;
        this.settingsProvider = provider2;
        this.playerProvider = provider3;
        this.recorderProvider = provider4;
        this.analyticsProvider = provider5;
        this.undoProvider = provider6;
        this.selectionProvider = provider7;
        this.clipProvider = provider8;
        this.trackProvider = provider9;
        this.editorProvider = provider10;
        this.toolProvider = provider11;
        this.remoteProvider = provider12;
        this.liveDataProvider = provider13;
        this.stateProvider = provider14;
        this.telemetryProvider = provider15;
        this.messageProvider = provider16;
    }

    /**
     * Static factory used by the generated component. It is identical to calling the constructor
     * with the same sixteen Providers in the same order.
     */
    public static EditViewModelFactory create(Provider<Application> provider, Provider<CurrentProjectProvider> provider2, Provider<DebugSettings> provider3, Provider<ImportStatusSource> provider4, Provider<AudioEngineControl> provider5, Provider<MultitrackControls> provider6, Provider<ShareProcessController> provider7, Provider<MasterAssistantCommandSender> provider8, Provider<MasterAssistantState> provider9, Provider<AnalyticsManager> provider10, Provider<GainParameter> provider11, Provider<RemoteRequests> provider12, Provider<LiveData<ConnectionState>> provider13, Provider<LocalProjectControl> provider14, Provider<ContextProvider> provider15, Provider<AnalyticsEventFactory> provider16) {
        return new EditViewModelFactory(provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8, provider9, provider10, provider11, provider12, provider13, provider14, provider15, provider16);
    }

    /**
     * Takes already-resolved objects and calls no Provider, so callers outside the graph, such as
     * tests, can build an EditViewModel directly. The parameter order must stay aligned with the
     * EditViewModel constructor.
     */
    public static EditViewModel newInstance(Application application, CurrentProjectProvider currentProjectProvider, DebugSettings debugSettings, ImportStatusSource importStatusSource, AudioEngineControl audioEngineControl, MultitrackControls multitrackControls, ShareProcessController shareProcessController, MasterAssistantCommandSender masterAssistantCommandSender, MasterAssistantState masterAssistantState, AnalyticsManager analyticsManager, GainParameter gainParameter, RemoteRequests remoteRequests, LiveData<ConnectionState> liveData, LocalProjectControl localProjectControl, ContextProvider contextProvider, AnalyticsEventFactory analyticsEventFactory) {
        return new EditViewModel(application, currentProjectProvider, debugSettings, importStatusSource, audioEngineControl, multitrackControls, shareProcessController, masterAssistantCommandSender, masterAssistantState, analyticsManager, gainParameter, remoteRequests, liveData, localProjectControl, contextProvider, analyticsEventFactory);
    }

    /**
     * Produces a new EditViewModel on each call, because newInstance always constructs one.
     */
    @Override // javax.inject.Provider
    public EditViewModel get() {
        // Java evaluates these sixteen get() calls left to right, from applicationProvider to
        // messageProvider. If any one throws, the later Providers are never asked and no view
        // model exists. Whether repeated calls share a collaborator, such as the same
        // AnalyticsManager, is decided by that Provider's scoping.
        return newInstance(this.applicationProvider.get(), this.settingsProvider.get(), this.playerProvider.get(), this.recorderProvider.get(), this.analyticsProvider.get(), this.undoProvider.get(), this.selectionProvider.get(), this.clipProvider.get(), this.trackProvider.get(), this.editorProvider.get(), this.toolProvider.get(), this.remoteProvider.get(), this.liveDataProvider.get(), this.stateProvider.get(), this.telemetryProvider.get(), this.messageProvider.get());
    }
}
