/*
 * Wires the remote-connection layer for dependency injection. A single MediatorLiveData holds the
 * connection state: it is handed out read-only to the state cache, feature store, status monitor
 * and subscription handler, and writable to the connection handler. One RemoteClient, which wraps
 * a native Remote, is also exposed as the request and audio-loading interfaces. One native
 * Subscriber forwards to the subscription handler, which in turn feeds the feature store and
 * waveform handler registered as its observers. The heartbeat manager gets a Unit signal built
 * from the client's and the subscription handler's update streams.
 */
package com.brirevik.spire.remote.di

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.prefs.AppSettings
import com.brirevik.spire.h.coroutine.ContextProvider
import com.brirevik.spire.devicesettings.SpireDeviceSettings
import com.brirevik.spire.project.nativewrapper.EncryptionApi
import com.brirevik.spire.project.nativewrapper.EncryptionUtils
import com.brirevik.spire.remote.ConnectionState
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.remote.AudioFileLoader
import com.brirevik.spire.remote.RemoteClient
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SpireRemoteConnectionHandler
import com.brirevik.spire.remote.SpireRemoteHeartbeatManager
import com.brirevik.spire.remote.SpireRemoteService
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.remote.WaveformStreamHandler
import com.brirevik.spire.remote.capabilities.ConnectionStateCache
import com.brirevik.spire.remote.devices.SpireDeviceStore
import com.brirevik.spire.remote.features.FeatureStore
import com.brirevik.spire.remote.handler.SpireRemoteMessageHandler
import com.brirevik.spire.remote.nativewrapper.Remote
import com.brirevik.spire.remote.nativewrapper.Subscriber
import com.brirevik.spire.remote.nativewrapper.SubscriberType
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import dagger.android.AndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Observables
import javax.inject.Singleton

/**
 * As a Kotlin object, every provider is a static method, and the subcomponent's builder becomes
 * injectable for the service injector binding.
 */
@Module(subcomponents = [SpireRemoteServiceSubcomponent::class])
object SpireRemoteModule {

    /**
     * The cache and every other consumer of LiveData<ConnectionState> get the same singleton state
     * object.
     */
    @Provides
    @Singleton
    fun provideCapabilitiesModel(connectionState: LiveData<ConnectionState>): ConnectionStateCache =
            ConnectionStateCache(connectionState)

    /**
     * The store is registered as an observer while it is created, so any code that injects it is
     * already subscribed to the handler's updates.
     */
    @Provides
    @Singleton
    fun provideFeaturesModel(spireSubscriptionHandler: SpireSubscriptionHandler, connectionState: LiveData<ConnectionState>): FeatureStore =
            FeatureStore(connectionState).also { spireSubscriptionHandler.addObserver(it) }

    /**
     * The concrete type must stay MediatorLiveData, because provideSpireRemoteManager casts the
     * injected MutableLiveData back to MediatorLiveData and would throw a ClassCastException with
     * any other subclass.
     */
    @Provides
    @Singleton
    fun createMutableConnectionState(): MutableLiveData<ConnectionState> =
            MediatorLiveData()

    @Provides
    @Singleton
    fun provideRemoteDiscoveryManager(context: Context, spireSubscriptionHandler: SpireSubscriptionHandler): SpireRemoteMessageHandler =
            SpireRemoteMessageHandler(context, spireSubscriptionHandler)

    /**
     * Like FeatureStore, this handler is added as an observer as soon as it is built.
     */
    @Provides
    @Singleton
    fun provideEventSubscriber(spireSubscriptionHandler: SpireSubscriptionHandler): WaveformStreamHandler =
            WaveformStreamHandler().also { spireSubscriptionHandler.addObserver(it) }

    @Provides
    @Singleton
    fun provideDevicesRepository(prefs: SharedPreferences, moshi: Moshi): SpireDeviceStore =
            SpireDeviceStore(prefs, moshi)

    /**
     * Being a singleton, the app holds one native Remote. That same client also resolves
     * RemoteRequests and AudioFileLoader.
     */
    @Provides
    @Singleton
    fun provideSpireRemote(
        subscriber: SubscriberType,
        moshi: Moshi,
        fileSystemUtils: FileSystemUtils,
        encryptionUtils: EncryptionApi
    ): RemoteClient =
            RemoteClient(Remote(), subscriber, moshi, fileSystemUtils, encryptionUtils)

    /**
     * Only appInstanceId is taken from the settings. It is read once, here, when the handler is
     * built.
     */
    @Provides
    @Singleton
    fun provideSpireRemoteManager(
        spireRemote: RemoteClient,
        configRepository: AppSettings,
        spireDevicesRepository: SpireDeviceStore,
        heartbeatManager: SpireRemoteHeartbeatManager,
        mutableSpireRemoteConnectionState: MutableLiveData<ConnectionState>,
        spireSubscriptionHandler: SpireSubscriptionHandler,
        spireDeviceSettingsRepository: SpireDeviceSettings,
        capabilitiesModel: ConnectionStateCache,
        featuresModel: FeatureStore,
        encryptionUtils: EncryptionApi
    ): SpireRemoteConnectionHandler = SpireRemoteConnectionHandler(spireRemote, configRepository.appInstanceId,
            spireDevicesRepository,
            heartbeatManager,
            mutableSpireRemoteConnectionState as MediatorLiveData<ConnectionState>,
            spireSubscriptionHandler,
            spireDeviceSettingsRepository,
            capabilitiesModel,
            featuresModel,
            encryptionUtils)

    /**
     * The monitor reads the same state object the connection handler writes.
     */
    @Provides
    @Singleton
    fun provideRemoteConnectionMonitor(spireRemoteConnectionState: LiveData<ConnectionState>): ConnectionStatus =
            ConnectionStatus(spireRemoteConnectionState)


    /**
     * commandClient resolves through provideCommandClient to the same RemoteClient instance passed
     * as spireRemote.
     */
    @Provides
    @Singleton
    fun provideHeartbeatManager(
        commandClient: RemoteRequests,
        spireRemote: RemoteClient,
        spireSubscriptionHandler: SpireSubscriptionHandler
    ): SpireRemoteHeartbeatManager {
        /** Combine the reply and update streams and map them to Unit so the payload is ignored */
        val replyObservable = Observables.combineLatest(spireRemote.updates.toObservable(), spireSubscriptionHandler.updates.toObservable())
                .map(ReplyToUnitMapper)

        // combineLatest emits only after both update streams have produced a value, then once per
        // later emission from either stream.
        return SpireRemoteHeartbeatManager(commandClient, replyObservable)
    }

    /**
     * The subscriber's listener is set here, so the native Subscriber only forwards events once
     * this handler has first been requested.
     */
    @Provides
    @Singleton
    fun provideSpireSubscriptionHandler(
        moshi: Moshi,
        subscriber: SubscriberType,
        spireRemoteConnectionState: LiveData<ConnectionState>,
        coroutineContextProvider: ContextProvider
    ): SpireSubscriptionHandler {
        return SpireSubscriptionHandler(
                moshi,
                spireRemoteConnectionState,
                coroutineContextProvider
        )
                .also {
                    // Routes native subscriber callbacks into the handler, which then passes them
                    // to its observers.
                    subscriber.setSubscriberListener(it)
                }
    }

    /**
     * The one native subscriber, shared by the remote client and the subscription handler through
     * SubscriberType.
     */
    @Provides
    @Singleton
    fun provideSubscriber(): Subscriber = Subscriber()

    /**
     * Unscoped, but it returns the singleton, so each injection site sees the same object without
     * write access.
     */
    @Provides
    fun provideConnectionStateLiveData(mutableSpireRemoteConnectionState: MutableLiveData<ConnectionState>): LiveData<ConnectionState> =
            mutableSpireRemoteConnectionState


    /**
     * The native subscriber under the interface its users take; the same single instance.
     */
    @Provides
    @Singleton
    fun provideSubscriberType(subscriber: Subscriber): SubscriberType = subscriber

    /**
     * The remote client under the request interface its users take.
     */
    @Provides
    fun provideCommandClient(spireRemote: RemoteClient): RemoteRequests = spireRemote

    /**
     * Also unscoped; it returns the singleton client typed as AudioFileLoader.
     */
    @Provides
    fun provideAudioFileLoader(spireRemote: RemoteClient): AudioFileLoader = spireRemote

    /**
     * The native encryption wrapper under its interface (EncryptionUtils itself is internal to the
     * app module, so the providers above take EncryptionApi).
     */
    @Provides
    @Singleton
    fun provideEncryptionApi(): EncryptionApi = EncryptionUtils()

    // Service injector of the subcomponent above

    @Provides
    @IntoMap
    @ClassKey(SpireRemoteService::class)
    fun bindSpireRemoteServiceInjectorFactory(factory: SpireRemoteServiceSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * Function that maps a Pair from the combined stream to Unit
     */
    private object ReplyToUnitMapper:Function<Pair<Unit, Unit>, Unit> {
        /**
         * Both paired values are discarded, so downstream only learns that an update arrived.
         */
        override fun apply(pair: Pair<Unit, Unit>) = Unit
    }
}
