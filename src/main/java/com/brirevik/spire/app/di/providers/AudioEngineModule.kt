/*
 * Dagger bindings that build the playback layer around two engine back ends: a native engine made
 * once from the device's output buffer size, and a remote path that sends commands through
 * RemoteRequests. The unscoped providers for AudioEngineControl and MultitrackControls check
 * ConnectionStatus.isConnected() each time they are injected and return the remote or the local
 * implementation. Several singletons register as observers on SpireSubscriptionHandler when built,
 * so subscription messages reach the state objects stored here. Each presenter gets its own
 * PlayheadTracker, because the PlayheadAnimator binding is unscoped.
 */
package com.brirevik.spire.app.di.providers

import android.app.Application
import android.content.Context
import android.media.AudioManager
import androidx.lifecycle.LiveData
import com.brirevik.spire.audio.engine.nativewrapper.SpireWireAudioEngine
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.project.manager.ProjectEditor
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.remote.ConnectionState
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.playback.AudioEngineControl
import com.brirevik.spire.playback.EditorStatePresenter
import com.brirevik.spire.playback.MultitrackControls
import com.brirevik.spire.playback.MultitrackPresenter
import com.brirevik.spire.playback.PlayheadAnimator
import com.brirevik.spire.playback.PlayheadTracker
import com.brirevik.spire.playback.RecordingStateProvider
import com.brirevik.spire.playback.RemoteAudioEngineControl
import com.brirevik.spire.playback.SpireWireEngineAdapter
import com.brirevik.spire.playback.TransportControl
import com.brirevik.spire.playback.TransportRemote
import com.brirevik.spire.di.session.remote.MasterAssistantState
import com.brirevik.spire.di.session.remote.MasterAssistantStateStore
import com.brirevik.spire.audio.engine.soundcheck.RemoteEventListener
import com.brirevik.spire.audio.engine.soundcheck.RemoteEventSource
import com.brirevik.spire.audio.engine.soundcheck.RemoteSoundcheckControl
import com.brirevik.spire.audio.engine.soundcheck.SoundcheckSuspendActions
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object AudioEngineModule {
    @Provides
    fun provideAudioEngineControl(localAudioEngineControl: SpireWireEngineAdapter, remoteAudioEngineControl: RemoteAudioEngineControl,

                                  spireRemoteConnectionModel: ConnectionStatus): AudioEngineControl {

        // The binding is not scoped, so this check runs again at each injection. A consumer
        // injected while connected keeps the remote control even after the connection drops.
        when {
            spireRemoteConnectionModel.isConnected() -> return remoteAudioEngineControl
            else -> return localAudioEngineControl
        }
    }

    @Provides
    fun provideLocalAudioEngineControl(spireWireAudioEngine: SpireWireAudioEngine): SpireWireEngineAdapter {
        return SpireWireEngineAdapter(spireWireAudioEngine)
    }

    /**
     * The singleton scope means one local presenter is shared by every consumer, including
     * provideAudioEngineState when it chooses the local side.
     */
    @Provides @Singleton
    fun provideLocalAudioEngineState(playheadAutoAdvancer: PlayheadAnimator, projectModelProvider: CurrentProjectProvider,
                                     spireWireAudioEngine: SpireWireAudioEngine, context: Context): MultitrackPresenter {
        return MultitrackPresenter(playheadAutoAdvancer, projectModelProvider, spireWireAudioEngine, context)
    }

    @Provides @Singleton
    fun provideAudioEngineListener(spireSubscriptionHandler: SpireSubscriptionHandler): MasterAssistantState {
        val storeList = MasterAssistantStateStore()
        // The store is registered before it is returned, so it receives updates from its first
        // use. The singleton scope keeps it to a single registration.
        spireSubscriptionHandler.addObserver(storeList)

        return storeList
    }

    /**
     * Passes on whichever MultitrackControls is current, remote or local, under the narrower
     * RecordingStateProvider type. It follows the same connection check each time.
     */
    @Provides
    fun provideAudioEngineStateView(mutableAudioEngineState: MultitrackControls): RecordingStateProvider {
        return mutableAudioEngineState
    }

    @Provides
    fun provideAudioEngineState(localAudioEngineState: MultitrackPresenter,

                                remoteAudioEngineState: EditorStatePresenter, spireRemoteConnectionModel: ConnectionStatus): MultitrackControls {

        // This uses the same per-injection choice as provideAudioEngineControl, so the remote
        // control and the remote state are normally handed out together.
        when {
            spireRemoteConnectionModel.isConnected() -> return remoteAudioEngineState
            else -> return localAudioEngineState
        }
    }

    @Provides
    fun providePlayheadAutoAdvancer(): PlayheadAnimator {
        // A new tracker is created for every request, so the local and remote presenters each hold
        // a separate one.
        return PlayheadTracker()
    }

    @Provides
    fun provideRemoteAudioEngineControl(commandClient: RemoteRequests, concreteProjectOperationTracker: ProjectEditor,
                                        transportControl: TransportControl,
                                        remoteAudioEngineState: EditorStatePresenter): RemoteAudioEngineControl {
        return RemoteAudioEngineControl(commandClient, concreteProjectOperationTracker, transportControl, remoteAudioEngineState)
    }

    @Provides @Singleton
    fun provideRemoteAudioEngineState(spireSubscriptionHandler: SpireSubscriptionHandler, playheadAutoAdvancer: PlayheadAnimator,
                                      projectModelProvider: CurrentProjectProvider, spireRemoteConnectionState: LiveData<ConnectionState>,
                                      context: Context): EditorStatePresenter {
        val editorState = EditorStatePresenter(playheadAutoAdvancer, projectModelProvider,
                spireRemoteConnectionState, context)
        // Registering here ties the remote presenter's updates to the subscription stream from the
        // moment the singleton is built.
        spireSubscriptionHandler.addObserver(editorState)
        return editorState
    }

    /**
     * Because this is a singleton and provideTransportControl returns the same object, every
     * TransportControl user, RemoteAudioEngineControl included, shares one TransportRemote.
     */
    @Provides
    @Singleton
    fun provideRemoteEngineCommands(commandClient: RemoteRequests): TransportRemote {
        return TransportRemote(commandClient)
    }

    @Provides
    fun provideTransportControl(transportRemote: TransportRemote): TransportControl = transportRemote

    @Provides
    fun provideRemoteEffectChainCommands(commandClient: RemoteRequests): SoundcheckSuspendActions {
        return RemoteSoundcheckControl(commandClient)
    }

    @Provides @Singleton
    fun provideEffectChainListener(spireSubscriptionHandler: SpireSubscriptionHandler): RemoteEventSource {
        val listener = RemoteEventListener()
        // The listener is registered once because of the singleton scope, and only then handed out
        // as a RemoteEventSource.
        spireSubscriptionHandler.addObserver(listener)
        return listener
    }

    @Provides @Singleton
    fun createSpireWireAudioEngine(fileSystemUtils: FileSystemUtils, application: Application): SpireWireAudioEngine {
        val baseContext = application.baseContext
        val audioManager=baseContext.getSystemService(Context.AUDIO_SERVICE)as AudioManager
        // The device reports its output buffer size in frames as a string, which is parsed here; a
        // reported "192" gives a 192-frame buffer.
        val buffer = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER).toInt()
        // The sample rate is fixed at 48000 whatever the device reports. Only the buffer size
        // comes from the platform.
        return SpireWireAudioEngine(48000f, buffer, fileSystemUtils.audioEngineDirectory.path)

    }
}
