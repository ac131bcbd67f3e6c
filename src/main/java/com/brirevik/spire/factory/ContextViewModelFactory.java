/*
 * Supplies RecordViewModel objects to the injection graph. Twelve Providers are kept in fields,
 * and on every get() each is asked once and the results are handed through newInstance to the
 * RecordViewModel constructor. Nothing is resolved when the factory is created, and each get()
 * yields a new RecordViewModel.
 */
package com.brirevik.spire.factory;

import android.content.Context;

import com.brirevik.spire.project.manager.MultitrackEditor;
import com.brirevik.spire.project.manager.ProjectNotesController;
import com.brirevik.spire.analytics.manager.AnalyticsManager;
import com.brirevik.spire.devicesettings.DebugSettings;
import com.brirevik.spire.playback.AudioEngineControl;
import com.brirevik.spire.playback.MultitrackControls;
import com.brirevik.spire.project.model.CurrentProjectProvider;
import com.brirevik.spire.project.model.TrackingViewModel;
import com.brirevik.spire.project.nativewrapper.TrackColorProvider;
import com.brirevik.spire.project.utils.TimelineZoomViewModel;
import com.brirevik.spire.audio.engine.soundcheck.SoundcheckSuspendActions;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a RecordViewModel from twelve collaborators, starting with an Android Context.
 */
public final class ContextViewModelFactory implements Factory<RecordViewModel> {
    /**
     * Field order matches the constructor parameter order and the argument order in get(). Names
     * such as undoProvider or playbackProvider do not describe their contents, so check the
     * generic type before editing: they supply SoundcheckSuspendActions and DebugSettings
     * respectively.
     */
    private final Provider<Context> contextProvider;
    private final Provider<TrackingViewModel> navigatorProvider;
    private final Provider<ProjectNotesController> projectProvider;
    private final Provider<CurrentProjectProvider> settingsProvider;
    private final Provider<SoundcheckSuspendActions> undoProvider;
    private final Provider<AudioEngineControl> fileStoreProvider;
    private final Provider<MultitrackControls> selectionProvider;
    private final Provider<AnalyticsManager> analyticsProvider;
    private final Provider<DebugSettings> playbackProvider;
    private final Provider<TrackColorProvider> nativeProvider;
    private final Provider<MultitrackEditor> editorProvider;
    private final Provider<TimelineZoomViewModel> projectUtilsProvider;

    /**
     * Stores the twelve Providers without calling or checking them. A missing or null binding
     * therefore surfaces only when get() is first invoked, not when the factory is built.
     */
    public ContextViewModelFactory(Provider<Context> provider, Provider<TrackingViewModel> provider2, Provider<ProjectNotesController> provider3, Provider<CurrentProjectProvider> provider4, Provider<SoundcheckSuspendActions> provider5, Provider<AudioEngineControl> provider6, Provider<MultitrackControls> provider7, Provider<AnalyticsManager> provider8, Provider<DebugSettings> provider9, Provider<TrackColorProvider> provider10, Provider<MultitrackEditor> provider11, Provider<TimelineZoomViewModel> provider12) {
        this.contextProvider = provider;
        this.navigatorProvider = provider2;
        this.projectProvider = provider3;
        this.settingsProvider = provider4;
        this.undoProvider = provider5;
        this.fileStoreProvider = provider6;
        this.selectionProvider = provider7;
        this.analyticsProvider = provider8;
        this.playbackProvider = provider9;
        this.nativeProvider = provider10;
        this.editorProvider = provider11;
        this.projectUtilsProvider = provider12;
    }

    /**
     * Static equivalent of the constructor, used by generated component code. It forwards the
     * Providers in identical order and does nothing else.
     */
    public static ContextViewModelFactory create(Provider<Context> provider, Provider<TrackingViewModel> provider2, Provider<ProjectNotesController> provider3, Provider<CurrentProjectProvider> provider4, Provider<SoundcheckSuspendActions> provider5, Provider<AudioEngineControl> provider6, Provider<MultitrackControls> provider7, Provider<AnalyticsManager> provider8, Provider<DebugSettings> provider9, Provider<TrackColorProvider> provider10, Provider<MultitrackEditor> provider11, Provider<TimelineZoomViewModel> provider12) {
        return new ContextViewModelFactory(provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8, provider9, provider10, provider11, provider12);
    }

    /**
     * Constructs the view model directly from supplied objects without calling any provider, so
     * the arguments must follow the RecordViewModel constructor order.
     */
    public static RecordViewModel newInstance(Context context, TrackingViewModel trackingViewModel, ProjectNotesController projectNotesController, CurrentProjectProvider currentProjectProvider, SoundcheckSuspendActions soundcheckSuspendActions, AudioEngineControl audioEngineControl, MultitrackControls multitrackControls, AnalyticsManager analyticsManager, DebugSettings debugSettings, TrackColorProvider trackColorProvider, MultitrackEditor multitrackEditor, TimelineZoomViewModel timelineZoomViewModel) {
        return new RecordViewModel(context, trackingViewModel, projectNotesController, currentProjectProvider, soundcheckSuspendActions, audioEngineControl, multitrackControls, analyticsManager, debugSettings, trackColorProvider, multitrackEditor, timelineZoomViewModel);
    }

    /**
     * Returns a new RecordViewModel on every call. Whether the underlying collaborators are shared
     * between calls depends on each Provider's own scoping, not on this class.
     */
    @Override // javax.inject.Provider
    public RecordViewModel get() {
        // Arguments are evaluated left to right, so contextProvider is resolved first and
        // projectUtilsProvider last. An exception from any Provider stops the remaining lookups,
        // and no view model is created.
        return newInstance(this.contextProvider.get(), this.navigatorProvider.get(), this.projectProvider.get(), this.settingsProvider.get(), this.undoProvider.get(), this.fileStoreProvider.get(), this.selectionProvider.get(), this.analyticsProvider.get(), this.playbackProvider.get(), this.nativeProvider.get(), this.editorProvider.get(), this.projectUtilsProvider.get());
    }
}
