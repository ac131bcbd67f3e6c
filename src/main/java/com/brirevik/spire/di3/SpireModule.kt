/*
 * Declares the Dagger bindings for the project list, project, share and import screens, and for
 * the project, audio and remote-session services behind them. Screen bindings put subcomponent
 * builders into a class-keyed injector map and view models into a map keyed by view model class.
 * Service bindings build the collaborators, mostly as singletons, so every consumer shares one
 * instance. Several services are reached through an interface: CurrentProjectHolder as
 * CurrentProjectProvider, ProjectEditor as MultitrackEditor, and ArmingAndColorUtils as
 * TrackColorProvider. Creation order follows the parameters: asking for WaveformCache first builds
 * RemoteProjectIdTracker, which needs LocalProjectControl, which needs NativeProjectControl, so
 * that native control is built and initialised before any of them.
 */
package com.brirevik.spire.di3

import android.content.Context
import androidx.lifecycle.LiveData
import com.brirevik.spire.analytics.events.AnalyticsEventFactory
import com.brirevik.spire.audio.engine.nativewrapper.SpireWireAudioEngine
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.h.coroutine.ContextProvider
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.di.logging.DiagnosticsExporter
import com.brirevik.spire.di.logging.RemoteDiagnosticsTransferHandler
import com.brirevik.spire.playback.AudioEngineControl
import com.brirevik.spire.playback.EditorStatePresenter
import com.brirevik.spire.playback.RecordingStateProvider
import com.brirevik.spire.playback.SpireWireEngineAdapter
import com.brirevik.spire.project.utils.ClipFileChecker
import com.brirevik.spire.project.model.CurrentProjectHolder
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.model.GainParameter
import com.brirevik.spire.project.model.RecordingWaveformAccumulator
import com.brirevik.spire.project.model.TrackColorViewModel
import com.brirevik.spire.project.model.TrackIconSelectionSource
import com.brirevik.spire.project.model.TrackingViewModel
import com.brirevik.spire.project.model.ViewStateSubjects
import com.brirevik.spire.project.model.WaveformCache
import com.brirevik.spire.project.model.getCurrentOrEmptyProject
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.project.manager.EditingModeController
import com.brirevik.spire.project.manager.LocalBounceController
import com.brirevik.spire.project.manager.LocalProjectControl
import com.brirevik.spire.project.manager.ProjectBounceController
import com.brirevik.spire.project.manager.ProjectControl
import com.brirevik.spire.project.manager.ProjectEditor
import com.brirevik.spire.project.manager.ProjectSyncBackgroundJob
import com.brirevik.spire.project.manager.ProjectSyncSubscriber
import com.brirevik.spire.project.manager.RemoteProjectControl
import com.brirevik.spire.project.manager.RemoteProjectIdTracker
import com.brirevik.spire.project.manager.DiskCleanupBackgroundJob
import com.brirevik.spire.remote.AudioFileLoader
import com.brirevik.spire.project.repository.LocalProjectMetadataStore
import com.brirevik.spire.project.repository.LocalProjectNotesStore
import com.brirevik.spire.project.repository.LocalProjectStore
import com.brirevik.spire.project.repository.ProjectMetadataRepository
import com.brirevik.spire.project.repository.ProjectSyncer
import com.brirevik.spire.project.repository.RemoteProjectAudioRepository
import com.brirevik.spire.project.repository.RemoteProjectMetadataStore
import com.brirevik.spire.project.repository.RemoteProjectNotesStore
import com.brirevik.spire.project.repository.RemoteProjectStore
import com.brirevik.spire.project.repository.WaveformRepository
import com.brirevik.spire.project.nativewrapper.ArmingAndColorUtils
import com.brirevik.spire.project.nativewrapper.NativeProjectControl
import com.brirevik.spire.project.nativewrapper.TrackColorProvider
import com.brirevik.spire.project.nativewrapper.WaveformController
import com.brirevik.spire.project.utils.ProjectUtils
import com.brirevik.spire.remote.ConnectionState
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.remote.WaveformStreamHandler
import com.squareup.moshi.Moshi
import com.brirevik.spire.project.ui.ProjectListActivity
import dagger.Module
import dagger.Provides
import dagger.android.AndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import javax.inject.Singleton
import java.util.Optional

/**
 * Listing a subcomponent here is what lets Dagger inject its Builder into the map bindings below.
 * A fragment or activity whose subcomponent is missing from this list cannot get an injector
 * factory from this module. ShareModule's bindings join the same graph.
 */
@Module(includes = [com.brirevik.spire.share.factory.ShareModule::class], subcomponents = [ProjectListActivitySubcomponent::class, ProjectActivitySubcomponent::class,
    TransportControlsFragmentSubcomponent::class, MetronomeFragmentSubcomponent::class, RecordFragmentSubcomponent::class, EffectsFragmentSubcomponent::class, MixFragmentSubcomponent::class,
    com.brirevik.spire.share.factory.AudioImportBottomSheetFragmentSubcomponent::class, com.brirevik.spire.share.factory.ProjectImportBottomSheetFragmentSubcomponent::class,
    com.brirevik.spire.share.factory.FileDownloadBottomSheetFragmentSubcomponent::class, com.brirevik.spire.share.factory.ConnectToInternetForSharingFragmentSubcomponent::class, EditFragmentSubcomponent::class,
    ShareActivitySubcomponent::class, com.brirevik.spire.share.factory.SocialMediaImageSelectActivitySubcomponent::class,
    SoundcheckFragmentSubcomponent::class, InstrumentIdFragmentSubcomponent::class, SelectTrackIconFragmentSubcomponent::class,
    SpireConnectionHeaderFragmentSubcomponent::class])
object SpireModule {

    // Effects, soundcheck and track icons (RECORD page)

    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.project.ui.soundcheck.SoundcheckFragment::class)
    fun bindSoundcheckFragmentInjectorFactory(factory: SoundcheckFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.project.ui.soundcheck.InstrumentIdFragment::class)
    fun bindInstrumentIdFragmentInjectorFactory(factory: InstrumentIdFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * SelectTrackIconFragment gets its injector from SelectTrackIconFragmentSubcomponent's
     * builder, which the module's subcomponents list makes injectable.
     */
    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.project.ui.trackicons.SelectTrackIconFragment::class)
    fun bindSelectTrackIconFragmentInjectorFactory(factory: SelectTrackIconFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * View model entries are unscoped, so Dagger builds a new SoundcheckViewModel whenever this
     * entry is resolved. Any reuse across the screen's lifetime has to come from whoever reads the
     * map.
     */
    @Provides
    @IntoMap
    @com.brirevik.spire.viewmodel.ViewModelKey(com.brirevik.spire.di.app.factory.SoundcheckViewModel::class)
    fun bindSoundcheckViewModel(vm: com.brirevik.spire.di.app.factory.SoundcheckViewModel): androidx.lifecycle.ViewModel = vm

    /**
     * Key and parameter name the same class, so a lookup for InstrumentIdViewModel yields exactly
     * the instance Dagger built for that type.
     */
    @Provides
    @IntoMap
    @com.brirevik.spire.viewmodel.ViewModelKey(com.brirevik.spire.di.app.factory.InstrumentIdViewModel::class)
    fun bindInstrumentIdViewModel(vm: com.brirevik.spire.di.app.factory.InstrumentIdViewModel): androidx.lifecycle.ViewModel = vm

    /**
     * EffectsFragment is injected through EffectsFragmentSubcomponent's builder.
     */
    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.project.ui.effects.EffectsFragment::class)
    fun bindEffectsFragmentInjectorFactory(factory: EffectsFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * Dagger rejects duplicate keys in one map at compile time, so each view model class may be
     * bound only once across this module and ShareModule.
     */
    @Provides
    @IntoMap
    @com.brirevik.spire.viewmodel.ViewModelKey(com.brirevik.spire.di.cache.factory.EffectsViewModel::class)
    fun bindEffectsViewModel(vm: com.brirevik.spire.di.cache.factory.EffectsViewModel): androidx.lifecycle.ViewModel = vm

    /**
     * No fragment binding in this module pairs with MasterAssistantViewModel; here it is reachable
     * only through the view model map.
     */
    @Provides
    @IntoMap
    @com.brirevik.spire.viewmodel.ViewModelKey(com.brirevik.spire.core.factory.MasterAssistantViewModel::class)
    fun bindMasterAssistantViewModel(vm: com.brirevik.spire.core.factory.MasterAssistantViewModel): androidx.lifecycle.ViewModel = vm

    // Activity injectors of the subcomponents above

    @Provides
    @IntoMap
    @ClassKey(ProjectListActivity::class)
    fun bindProjectListActivityInjectorFactory(factory: ProjectListActivitySubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * The connection header fragment gets its own injector, separate from the activities that host
     * it.
     */
    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.project.ui.SpireConnectionHeaderFragment::class)
    fun bindSpireConnectionHeaderFragmentInjectorFactory(factory: SpireConnectionHeaderFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * Unlike the other entries, this value comes from RemoteSessionFactory.createInstance, given
     * the connection status and the analytics manager. The map holds whatever that factory returns
     * under the HeaderViewModel key.
     */
    @Provides
    @IntoMap
    @com.brirevik.spire.viewmodel.ViewModelKey(com.brirevik.spire.factory.HeaderViewModel::class)
    fun bindHeaderViewModel(connectionStatus: ConnectionStatus, analyticsManager: AnalyticsManager): androidx.lifecycle.ViewModel =
        com.brirevik.spire.factory.RemoteSessionFactory.createInstance(connectionStatus, analyticsManager)

    /** The project list's view model. */
    @Provides
    @IntoMap
    @com.brirevik.spire.viewmodel.ViewModelKey(com.brirevik.spire.factory.ProjectSession::class)
    fun bindProjectSession(vm: com.brirevik.spire.factory.ProjectSession): androidx.lifecycle.ViewModel = vm

    /**
     * ProjectActivity is injected through its own subcomponent; the fragments it shows each have
     * their own entries below.
     */
    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.project.ui.ProjectActivity::class)
    fun bindProjectActivityInjectorFactory(factory: ProjectActivitySubcomponent.Builder): AndroidInjector.Factory<*> = factory

    // The project screen's fragments and view models

    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.project.ui.TransportControlsFragment::class)
    fun bindTransportControlsFragmentInjectorFactory(factory: TransportControlsFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * The transport view model is created on each lookup of its key, since the binding is
     * unscoped.
     */
    @Provides
    @IntoMap
    @com.brirevik.spire.viewmodel.ViewModelKey(com.brirevik.spire.factory.TransportViewModel::class)
    fun bindTransportViewModel(vm: com.brirevik.spire.factory.TransportViewModel): androidx.lifecycle.ViewModel = vm

    /**
     * MetronomeFragment's injector comes from MetronomeFragmentSubcomponent's builder.
     */
    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.project.ui.metronome.MetronomeFragment::class)
    fun bindMetronomeFragmentInjectorFactory(factory: MetronomeFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * The metronome screen's tempo view model is looked up under the TempoViewModel key.
     */
    @Provides
    @IntoMap
    @com.brirevik.spire.viewmodel.ViewModelKey(com.brirevik.spire.di.project.factory.TempoViewModel::class)
    fun bindTempoViewModel(vm: com.brirevik.spire.di.project.factory.TempoViewModel): androidx.lifecycle.ViewModel = vm

    /**
     * RecordFragment's injector comes from RecordFragmentSubcomponent's builder.
     */
    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.project.ui.record.RecordFragment::class)
    fun bindRecordFragmentInjectorFactory(factory: RecordFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * RecordViewModel is created anew on each lookup of its key.
     */
    @Provides
    @IntoMap
    @com.brirevik.spire.viewmodel.ViewModelKey(com.brirevik.spire.factory.RecordViewModel::class)
    fun bindRecordViewModel(vm: com.brirevik.spire.factory.RecordViewModel): androidx.lifecycle.ViewModel = vm

    /**
     * MixFragment's injector comes from MixFragmentSubcomponent's builder.
     */
    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.project.ui.mix.MixFragment::class)
    fun bindMixFragmentInjectorFactory(factory: MixFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * MixViewModel is created anew on each lookup of its key.
     */
    @Provides
    @IntoMap
    @com.brirevik.spire.viewmodel.ViewModelKey(com.brirevik.spire.factory.MixViewModel::class)
    fun bindMixViewModel(vm: com.brirevik.spire.factory.MixViewModel): androidx.lifecycle.ViewModel = vm

    /**
     * EditFragment's injector comes from EditFragmentSubcomponent's builder.
     */
    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.project.ui.edit.EditFragment::class)
    fun bindEditFragmentInjectorFactory(factory: EditFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * EditViewModel is created anew on each lookup of its key.
     */
    @Provides
    @IntoMap
    @com.brirevik.spire.viewmodel.ViewModelKey(com.brirevik.spire.factory.EditViewModel::class)
    fun bindEditViewModel(vm: com.brirevik.spire.factory.EditViewModel): androidx.lifecycle.ViewModel = vm

    /** The EDIT page's track items (the first commit's project controller held one, see factory/ProjectControllerFactory). */
    @Provides
    fun provideTrackListController(context: Context, projectModelProvider: CurrentProjectProvider, audioEngineState: RecordingStateProvider,
                                   waveformCache: WaveformCache, accumulator: RecordingWaveformAccumulator, armingAndColorUtils: TrackColorProvider,
                                   editor: com.brirevik.spire.project.manager.MultitrackEditor, trackingViewModel: TrackingViewModel,
                                   zoom: com.brirevik.spire.project.utils.TimelineZoomViewModel, editingModeController: EditingModeController
    ): com.brirevik.spire.project.ui.edit.TrackListController {
        // The project is fetched once, here. Because the provider is unscoped, each
        // TrackListController gets the project that was current at its own injection time, and
        // this argument is not re-read afterwards.
        val project = projectModelProvider.getCurrentOrEmptyProject()
        // The cast holds only because provideArmingAndColorUtils binds TrackColorProvider to an
        // ArmingAndColorUtils; any other implementation there would make this line throw
        // ClassCastException. The same project object goes to both the controller and the new
        // color provider. The zoom and editing-mode values are read from their singleton owners at
        // this moment.
        return com.brirevik.spire.project.ui.edit.TrackListController(project, audioEngineState, waveformCache, accumulator,
            com.brirevik.spire.project.model.TrackColorProvider(context, project, armingAndColorUtils as ArmingAndColorUtils),
            editor, trackingViewModel, zoom.timelineDuration, zoom.visibleRegion, editingModeController.uiEditingModeState)
    }

    /** The import status the EDIT page reads is the share process's (ShareProcessController). */
    @Provides
    fun provideImportStatusSource(controller: com.brirevik.spire.export.internal.ShareProcessController): com.brirevik.spire.export.internal.ImportStatusSource = controller

    /**
     * ShareViewModel is created anew on each lookup of its key.
     */
    @Provides
    @IntoMap
    @com.brirevik.spire.viewmodel.ViewModelKey(com.brirevik.spire.factory.ShareViewModel::class)
    fun bindShareViewModel(vm: com.brirevik.spire.factory.ShareViewModel): androidx.lifecycle.ViewModel = vm

    // The share screen and the social video's cover screen

    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.project.ui.ShareActivity::class)
    fun bindShareActivityInjectorFactory(factory: ShareActivitySubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * The cover-image activity's builder comes from ShareModule's subcomponent, which the module's
     * subcomponents list makes injectable here.
     */
    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.sharing.ui.SocialMediaImageSelectActivity::class)
    fun bindSocialMediaImageSelectActivityInjectorFactory(factory: com.brirevik.spire.share.factory.SocialMediaImageSelectActivitySubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * AppServices is bound into the view model map under its own class, so it is created the same
     * way as the view models above.
     */
    @Provides
    @IntoMap
    @com.brirevik.spire.viewmodel.ViewModelKey(com.brirevik.spire.export.di.AppServices::class)
    fun bindAppServices(vm: com.brirevik.spire.export.di.AppServices): androidx.lifecycle.ViewModel = vm

    // The import sheets of the project list (share/factory subcomponents)

    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.sharing.ui.AudioImportBottomSheetFragment::class)
    fun bindAudioImportBottomSheetFragmentInjectorFactory(factory: com.brirevik.spire.share.factory.AudioImportBottomSheetFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * The project import sheet's builder is also declared in ShareModule's package.
     */
    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.sharing.ui.ProjectImportBottomSheetFragment::class)
    fun bindProjectImportBottomSheetFragmentInjectorFactory(factory: com.brirevik.spire.share.factory.ProjectImportBottomSheetFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * The file download sheet is injected through its own subcomponent.
     */
    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.sharing.ui.FileDownloadBottomSheetFragment::class)
    fun bindFileDownloadBottomSheetFragmentInjectorFactory(factory: com.brirevik.spire.share.factory.FileDownloadBottomSheetFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * The connect-to-internet sheet is injected through its own subcomponent.
     */
    @Provides
    @IntoMap
    @ClassKey(com.brirevik.spire.sharing.ui.ConnectToInternetForSharingFragment::class)
    fun bindConnectToInternetForSharingFragmentInjectorFactory(factory: com.brirevik.spire.share.factory.ConnectToInternetForSharingFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /** The transport commands' busy flag (TransportRemote) for the transport buttons. */
    @Provides
    fun provideTransportCommandsRunning(transportRemote: com.brirevik.spire.playback.TransportRemote): com.brirevik.spire.playback.EnabledSource = transportRemote

    /** The editing operations of the project (ProjectEditor) as the view models see them. */
    @Provides
    fun provideMultitrackEditor(projectEditor: ProjectEditor): com.brirevik.spire.project.manager.MultitrackEditor = projectEditor


    /**
     * A single RemoteProjectControl wraps the command client. It is a singleton, so every
     * ProjectControl injection made while connected receives this same instance.
     */
    @Provides
    @Singleton
    fun provideRemoteProjectControl(commandClient: RemoteRequests): RemoteProjectControl {
        return RemoteProjectControl(commandClient)
    }

    /**
     * A single RemoteProjectMetadataStore is built from Moshi and RemoteRequests. It is shared by
     * RemoteProjectStore and ProjectMetadataRepository.
     */
    @Provides
    @Singleton
    fun provideRemoteProjectMetadataStore(
        moshi: Moshi,
        commandClient: RemoteRequests
    ): RemoteProjectMetadataStore {
        return RemoteProjectMetadataStore(moshi, commandClient)
    }

    /**
     * Bound as RemoteProjectStore. It is built from the command client, the file transfer client
     * and three remote stores, all singletons, so it shares them with every other consumer of
     * those types.
     */
    @Provides
    @Singleton
    fun provideRemoteProjectRepository(
        commandClient: RemoteRequests,
        fileTransferClient: AudioFileLoader,
        remoteProjectMetadataStore: RemoteProjectMetadataStore,
        remoteProjectAudioRepository: RemoteProjectAudioRepository,
        remoteProjectNotesStore: RemoteProjectNotesStore
    ): RemoteProjectStore {
        return RemoteProjectStore(
            commandClient,
            fileTransferClient,
            remoteProjectMetadataStore,
            remoteProjectAudioRepository,
            remoteProjectNotesStore
        )
    }

    /**
     * A single WaveformController holds the shared Moshi instance and is passed into
     * WaveformRepository.
     */
    @Provides
    @Singleton
    fun provideWaveformController(moshi: Moshi): WaveformController = WaveformController(moshi)

    /**
     * Bound as WaveformCache. It receives the tracker's projectIdStream, the same stream
     * CurrentProjectHolder gets, so both follow one project id.
     */
    @Provides
    @Singleton
    fun provideProjectIdModel(
        currentProjectIdTracker: RemoteProjectIdTracker
    ): WaveformCache {
        return WaveformCache(currentProjectIdTracker.projectIdStream)
    }

    /**
     * WaveformRepository gets the application context and the singleton WaveformController.
     */
    @Provides
    @Singleton
    fun provideWaveformStore(
        context: Context,
        waveformController: WaveformController
    ): WaveformRepository {
        return WaveformRepository(context, waveformController)
    }

    /**
     * This is the only TrackColorProvider binding in the module. Its concrete type is what the
     * cast in provideTrackListController depends on.
     */
    @Provides
    @Singleton
    fun provideArmingAndColorUtils(): TrackColorProvider = ArmingAndColorUtils()

    /**
     * ProjectSyncSubscriber pairs the subscription handler with the singleton
     * ProjectSyncBackgroundJob, the same job instance any other consumer receives.
     */
    @Provides
    @Singleton
    fun provideSubscriptionProjectSyncer(
        spireSubscriptionHandler: SpireSubscriptionHandler,
        projectSyncBackgroundJob: ProjectSyncBackgroundJob
    ): ProjectSyncSubscriber {
        return ProjectSyncSubscriber(spireSubscriptionHandler, projectSyncBackgroundJob)
    }

    /**
     * Bound as TrackIconSelectionSource with no arguments; every injection within the component
     * shares this one instance.
     */
    @Provides
    @Singleton
    fun provideEmptyProjectModel(): TrackIconSelectionSource = TrackIconSelectionSource()

    /**
     * The holder gets the subscription handler, the metadata repository, the tracker's id stream,
     * Moshi and the color provider. The same instance is also served as CurrentProjectProvider and
     * passed into ProjectEditor.
     */
    @Provides
    @Singleton
    fun provideConcreteProjectModelProvider(
        spireSubscriptionHandler: SpireSubscriptionHandler,
        projectMetadataRepository: ProjectMetadataRepository,
        currentProjectIdTracker: RemoteProjectIdTracker,
        moshi: Moshi,
        armingAndColorUtils: TrackColorProvider
    ): CurrentProjectHolder {
        return CurrentProjectHolder(
            spireSubscriptionHandler,
            projectMetadataRepository,
            currentProjectIdTracker.projectIdStream,
            moshi,
            armingAndColorUtils
        )
    }

    /**
     * This unscoped alias creates nothing and returns the singleton holder, so injecting the
     * interface or the class gives the same object.
     */
    @Provides
    fun provideCurrentProjectProvider(concreteProjectModelProvider: CurrentProjectHolder): CurrentProjectProvider =
        concreteProjectModelProvider

    /**
     * ProjectEditor is built from the editor state presenter, the shared holder and the connection
     * LiveData. The same singleton is also served as MultitrackEditor to TrackListController.
     */
    @Provides
    @Singleton
    fun provideRemoteAudioEngineModel(
        remoteAudioEngineState: EditorStatePresenter,
        concreteProjectModelProvider: CurrentProjectHolder,
        connectionState: LiveData<ConnectionState>
    ): ProjectEditor {
        return ProjectEditor(
            remoteAudioEngineState,
            concreteProjectModelProvider,
            connectionState
        )
    }

    /**
     * This is unscoped, so currentProjectID is read from the singleton LocalProjectControl on each
     * injection. In this module its only consumer is the singleton tracker, so it is read once
     * there.
     */
    @Provides
    fun provideCurrentLocalProjectId(localProjectControl: LocalProjectControl): ReadableValue<Optional<String>> {
        return localProjectControl.currentProjectID
    }

    /**
     * The tracker combines the connection LiveData with the local project id. Its projectIdStream
     * feeds both WaveformCache and CurrentProjectHolder.
     */
    @Provides
    @Singleton
    fun provideCurrentProjectIdBroadcaster(
        spireSubscriptionHandler: SpireSubscriptionHandler,
        spireRemoteConnectionState: LiveData<ConnectionState>,
        currentLocalProjectId: ReadableValue<Optional<String>>
    ): RemoteProjectIdTracker {
        return RemoteProjectIdTracker(
            spireRemoteConnectionState,
            currentLocalProjectId
        ).apply {
            // Registering inside the provider means no caller can get an unregistered tracker.
            // Because of @Singleton this runs once; an unscoped provider would add a new observer
            // on every injection.
            spireSubscriptionHandler.addObserver(this)
        }
    }

    /**
     * DiagnosticsExporter receives the singleton RemoteDiagnosticsTransferHandler built further
     * down, along with the file utilities and the connection status.
     */
    @Provides
    @Singleton
    fun provideDiagnosticsExporter(
        context: Context,
        fileSystemUtils: FileSystemUtils,
        remoteDiagnosticsTransferHandler: RemoteDiagnosticsTransferHandler,
        spireRemoteConnectionModel: ConnectionStatus
    ): DiagnosticsExporter {
        return DiagnosticsExporter(
            context,
            fileSystemUtils,
            remoteDiagnosticsTransferHandler,
            spireRemoteConnectionModel
        )
    }

    /**
     * Bound as DiskCleanupBackgroundJob, built from the file utilities and Moshi.
     */
    @Provides
    @Singleton
    fun provideLocalProjectRepository(fileSystemUtils: FileSystemUtils, moshi: Moshi): DiskCleanupBackgroundJob {
        return DiskCleanupBackgroundJob(fileSystemUtils, moshi)
    }


    /**
     * Bound as EditingModeController. It shares the current project provider with ProjectEditor's
     * holder, and its uiEditingModeState is read by each TrackListController.
     */
    @Provides
    @Singleton
    fun provideAudioEngineSession(
        audioEngineState: RecordingStateProvider,
        audioEngineControl: AudioEngineControl,
        projectModelProvider: CurrentProjectProvider,
        analyticsUtils: AnalyticsEventFactory,
        analyticsManager: AnalyticsManager
    ): EditingModeController {
        return EditingModeController(
            audioEngineState,
            audioEngineControl,
            projectModelProvider,
            analyticsUtils,
            analyticsManager
        )
    }

    /**
     * Bound as LocalBounceController. It pairs SpireWireAudioEngine with the file utilities and
     * the current project provider.
     */
    @Provides
    @Singleton
    fun provideWireAudioProjectControl(
        context: Context,
        spireWireAudioEngine: SpireWireAudioEngine,
        fileSystemUtils: FileSystemUtils,
        projectModelProvider: CurrentProjectProvider
    ): LocalBounceController {
        return LocalBounceController(context, spireWireAudioEngine, fileSystemUtils, projectModelProvider)
    }

    /**
     * LocalProjectControl gets the engine adapter and NativeProjectControl. Because that binding
     * runs init first, the native control always arrives initialised.
     */
    @Provides
    @Singleton
    fun provideLocalProjectControl(
        moshi: Moshi,
        localAudioEngineControl: SpireWireEngineAdapter,
        nativeProjectControl: NativeProjectControl
    ): LocalProjectControl {
        return LocalProjectControl(moshi, localAudioEngineControl, nativeProjectControl)
    }

    /**
     * LocalProjectMetadataStore is built from Moshi, the file utilities and the shared color
     * provider.
     */
    @Provides
    @Singleton
    fun provideLocalProjectMetadataStore(
        moshi: Moshi,
        fileSystemUtils: FileSystemUtils,
        armingAndColorUtilsInterface: TrackColorProvider
    ): LocalProjectMetadataStore {
        return LocalProjectMetadataStore(moshi, fileSystemUtils, armingAndColorUtilsInterface)
    }

    /**
     * Bound as LocalProjectStore, built from the singleton local metadata and notes stores, the
     * file utilities and ProjectUtils.
     */
    @Provides
    @Singleton
    fun provideProjectMetadataMerger(
        localProjectMetadataStore: LocalProjectMetadataStore,
        fileSystemUtils: FileSystemUtils,
        projectUtils: ProjectUtils,
        localProjectNotesStore: LocalProjectNotesStore
    ): LocalProjectStore {
        return LocalProjectStore(
            localProjectMetadataStore,
            fileSystemUtils,
            projectUtils,
            localProjectNotesStore
        )
    }

    /**
     * This is unscoped, so each injection gets a new ClipFileChecker that holds only the file
     * utilities.
     */
    @Provides
    fun provideProjectFileStore(fileSystemUtils: FileSystemUtils): ClipFileChecker {
        return ClipFileChecker(fileSystemUtils)
    }

    /**
     * GainParameter has no dependencies; one instance is shared per component.
     */
    @Provides
    @Singleton
    fun provideProjectModelCache(): GainParameter = GainParameter()

    /**
     * ViewStateSubjects has no dependencies; one instance is shared per component.
     */
    @Provides
    @Singleton
    fun provideProjectModelStore(): ViewStateSubjects = ViewStateSubjects()

    @Provides
    @Singleton
    fun provideNativeProjectControl(): NativeProjectControl {
        return NativeProjectControl().apply {
            // init runs inside apply, before the instance is returned. @Singleton keeps it to one
            // call per component.
            init()
        }
    }

    /**
     * This is unscoped, so the connection is checked at each injection, and the chosen control
     * stays fixed in that consumer. For example, a consumer injected while connected keeps
     * RemoteProjectControl even after a disconnect, until it is injected again.
     */
    @Provides
    fun provideProjectControl(
        localProjectControl: LocalProjectControl,
        remoteProjectControl: RemoteProjectControl,
        spireRemoteConnectionModel: ConnectionStatus
    ): ProjectControl {
        return spireRemoteConnectionModel.run {
            // isConnected is called on the ConnectionStatus receiver of run.
            if (isConnected()) {
                remoteProjectControl
            } else {
                // Both controls already exist at this point, because Dagger builds every parameter
                // before the body runs; only the returned one is handed on.
                localProjectControl
            }
        }
    }

    /**
     * Unlike provideProjectControl, no choice is made here. The singleton repository receives the
     * status object itself together with both metadata stores.
     */
    @Provides
    @Singleton
    fun provideCombinedProjectMetadataStore(
        spireRemoteConnectionModel: ConnectionStatus,
        localProjectMetadataStore: LocalProjectMetadataStore,
        remoteProjectMetadataStore: RemoteProjectMetadataStore
    ): ProjectMetadataRepository {
        return ProjectMetadataRepository(
            spireRemoteConnectionModel,
            localProjectMetadataStore,
            remoteProjectMetadataStore
        )
    }

    /**
     * The sync job is built from ProjectSyncer and the coroutine context provider. The same
     * instance goes into ProjectSyncSubscriber.
     */
    @Provides
    @Singleton
    fun provideProjectSyncBackgroundJob(
        projectSyncer: ProjectSyncer,
        coroutineContextProvider: ContextProvider
    ): ProjectSyncBackgroundJob {
        return ProjectSyncBackgroundJob(projectSyncer, coroutineContextProvider)
    }

    /**
     * TrackColorViewModel is bound as TrackingViewModel and shared by every TrackListController.
     */
    @Provides
    @Singleton
    fun provideProjectModelTracker(): TrackingViewModel = TrackColorViewModel()

    /**
     * The accumulator takes the flowables property of WaveformStreamHandler and the same
     * EditorStatePresenter that ProjectEditor receives.
     */
    @Provides
    @Singleton
    fun provideRemoteRecordingWaveformModel(
        remoteRecordingWaveformPublisher: WaveformStreamHandler,
        remoteAudioEngineState: EditorStatePresenter
    ): RecordingWaveformAccumulator {
        return RecordingWaveformAccumulator(
            remoteRecordingWaveformPublisher.flowables,
            remoteAudioEngineState
        )
    }

    /**
     * Bound as RemoteDiagnosticsTransferHandler, which DiagnosticsExporter consumes. It is built
     * from the command client, the file utilities, the file transfer client and the subscription
     * handler.
     */
    @Provides
    @Singleton
    fun provideRemoteFileTransferHandler(
        commandClient: RemoteRequests,
        fileSystemUtils: FileSystemUtils,
        fileTransferClient: AudioFileLoader,
        spireSubscriptionHandler: SpireSubscriptionHandler
    ): RemoteDiagnosticsTransferHandler {
        return RemoteDiagnosticsTransferHandler(
            commandClient,
            fileSystemUtils,
            fileTransferClient,
            spireSubscriptionHandler
        )
    }

    /**
     * RemoteProjectAudioRepository pairs the file transfer client with the connection status. Its
     * singleton is shared with RemoteProjectStore.
     */
    @Provides
    @Singleton
    fun provideRemoteProjectAudioRepository(
        fileTransferClient: AudioFileLoader,
        spireRemoteConnectionModel: ConnectionStatus
    ): RemoteProjectAudioRepository {
        return RemoteProjectAudioRepository(fileTransferClient, spireRemoteConnectionModel)
    }

    /**
     * Bound as ProjectBounceController, built from the command client and the subscription
     * handler.
     */
    @Provides
    @Singleton
    fun provideRemoteSubscriptionModel(
        commandClient: RemoteRequests,
        spireSubscriptionHandler: SpireSubscriptionHandler
    ): ProjectBounceController {
        return ProjectBounceController(commandClient, spireSubscriptionHandler)
    }
}
