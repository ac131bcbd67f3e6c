/*
 * Builds the sharing, import and export objects for Dagger, with each function constructing one
 * type from dependencies the component supplies. Four providers are scoped @Singleton, so
 * AudioImportManager, TransferPlusDownloader, ProjectImporter and ShareProcessController are each
 * built once per component and reused. AudioConverter, VideoRenderer and ImportIdentifierResolver
 * are unscoped, so they are rebuilt for every injection point. Some providers here feed others:
 * ProjectImporter goes into TransferPlusDownloader, and AudioConverter reaches both
 * AudioImportManager and ShareProcessController, so those two hold separate converter instances.
 */
package com.brirevik.spire.share.factory

import android.content.Context
import android.net.wifi.WifiManager
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.context.di.ProjectImportLinkHandler
import com.brirevik.spire.h.coroutine.ContextProvider
import com.brirevik.spire.devicesettings.DebugSettings
import com.brirevik.spire.common.network.FileDownloader
import com.brirevik.spire.common.network.NetworkStateChecker
import com.brirevik.spire.playback.EditorStatePresenter
import com.brirevik.spire.playback.MultitrackPresenter
import com.brirevik.spire.playback.RemoteAudioEngineControl
import com.brirevik.spire.playback.SpireWireEngineAdapter
import com.brirevik.spire.project.manager.LocalBounceController
import com.brirevik.spire.project.manager.LocalProjectControl
import com.brirevik.spire.project.manager.ProjectBounceController
import com.brirevik.spire.project.manager.ProjectLoadManager
import com.brirevik.spire.project.manager.RemoteProjectControl
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.repository.ProjectMetadataRepository
import com.brirevik.spire.project.repository.ProjectRepository
import com.brirevik.spire.remote.AudioFileLoader
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.export.internal.AudioImportManager
import com.brirevik.spire.export.internal.ShareProcessController
import com.brirevik.spire.export.internal.TransferPlusDownloader
import com.brirevik.spire.share.convert.AudioConverter
import com.brirevik.spire.share.convert.VideoRenderer
import com.brirevik.spire.q.importing.ImportIdentifierResolver
import com.brirevik.spire.sharing.project.ProjectImporter
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Declared as a Kotlin object, so the component can call these provider functions without being
 * handed a module instance.
 */
@Module
object ShareModule {

    /**
     * Unscoped, so each consumer, such as AudioImportManager or ShareProcessController, gets its
     * own new AudioConverter instead of sharing one.
     */
    @Provides
    fun newAudioConverter(): AudioConverter {
        return AudioConverter()
    }

    @Provides
    @Singleton
    fun newProjectExporter(
        context: Context,
        spireRemoteConnectionModel: ConnectionStatus,
        projectRepository: ProjectRepository,
        fileSystemUtils: FileSystemUtils,
        audioConverter: AudioConverter,
        debugSettingsRepository: DebugSettings
    ): AudioImportManager {
        // Arguments are passed by position here, unlike the named arguments in the other
        // providers, so their order must match the AudioImportManager constructor exactly.
        return AudioImportManager(
            context,
            spireRemoteConnectionModel,
            projectRepository,
            fileSystemUtils,
            audioConverter,
            debugSettingsRepository
        )
    }

    /**
     * The ProjectImporter comes from newProjectImporter below; since both are singletons, this
     * downloader and every other consumer of the importer share the same instance.
     */
    @Provides
    @Singleton
    fun newProjectDownloader(
        downloadUtils: FileDownloader,
        fileSystemUtils: FileSystemUtils,
        projectImporter: ProjectImporter,
        wifiManager: WifiManager,
        transferPlusImportUtils: ProjectImportLinkHandler
    ): TransferPlusDownloader {
        return TransferPlusDownloader(
            downloadUtils = downloadUtils,
            fileSystemUtils = fileSystemUtils,
            projectImporter = projectImporter,
            wifiManager = wifiManager,
            transferPlusImportUtils = transferPlusImportUtils
        )
    }

    /**
     * Unscoped, so every injection point gets a fresh ImportIdentifierResolver built from the
     * Context and FileSystemUtils.
     */
    @Provides
    fun newFileStorage(
        context: Context,
        fileSystemUtils: FileSystemUtils
    ): ImportIdentifierResolver =
        ImportIdentifierResolver(context, fileSystemUtils)

    @Provides
    @Singleton
    fun newProjectImporter(
        fileSystemUtils: FileSystemUtils,
        moshi: Moshi,
        projectRepository: ProjectRepository,
        coroutineContextProvider: ContextProvider,
        projectMetadataRepository: ProjectMetadataRepository
    ): ProjectImporter {
        return ProjectImporter(
            fileSystemUtils = fileSystemUtils,
            moshi = moshi,
            projectRepository = projectRepository,
            coroutineContextProvider = coroutineContextProvider,
            projectMetadataRepository = projectMetadataRepository
        )
    }

    /**
     * Collects paired local and remote variants of the bouncer, audio engine control, engine state
     * and project control and hands them all to one ShareProcessController. It also passes the
     * file transfer and command clients, the converter and renderer, and the project and
     * connection models. Named arguments mean the order of this long list need not follow the
     * constructor's parameter order.
     */
    @Provides
    @Singleton
    fun newExportCoordinator(
        localProjectBouncer: LocalBounceController,
        remoteProjectBouncer: ProjectBounceController,
        fileTransferClient: AudioFileLoader,
        commandClient: RemoteRequests,
        fileSystemUtils: FileSystemUtils,
        audioConverter: AudioConverter,
        videoRenderer: VideoRenderer,
        projectModelProvider: CurrentProjectProvider,
        projectMetadataRepository: ProjectMetadataRepository,
        moshi: Moshi,
        spireRemoteConnectionModel: ConnectionStatus,
        networkStateUtils: NetworkStateChecker,
        projectLoadManager: ProjectLoadManager,
        context: Context,
        projectRepository: ProjectRepository,
        localAudioEngineControl: SpireWireEngineAdapter,
        remoteAudioEngineControl: RemoteAudioEngineControl,
        localAudioEngineState: MultitrackPresenter,
        remoteAudioEngineState: EditorStatePresenter,
        localProjectControl: LocalProjectControl,
        remoteProjectControl: RemoteProjectControl
    ): ShareProcessController {
        return ShareProcessController(
            fileTransferClient = fileTransferClient,
            audioConverter = audioConverter,
            videoRenderer = videoRenderer,
            projectMetadataRepository = projectMetadataRepository,
            moshi = moshi,
            localProjectBouncer = localProjectBouncer,
            remoteProjectBouncer = remoteProjectBouncer,
            context = context,
            projectRepository = projectRepository,
            localAudioEngineControl = localAudioEngineControl,
            remoteAudioEngineControl = remoteAudioEngineControl,
            localAudioEngineState = localAudioEngineState,
            remoteAudioEngineState = remoteAudioEngineState,
            localProjectControl = localProjectControl,
            remoteProjectControl = remoteProjectControl,
            commandClient = commandClient,
            fileSystemUtils = fileSystemUtils,
            projectModelProvider = projectModelProvider,
            spireRemoteConnectionModel = spireRemoteConnectionModel,
            projectLoadManager = projectLoadManager
        )
    }

    /**
     * Unscoped like newAudioConverter; because ShareProcessController is a singleton, it receives
     * a single VideoRenderer at the moment it is first built.
     */
    @Provides
    fun newVideoRenderer(): VideoRenderer {
        return VideoRenderer()
    }
}
