/*
 * Dagger module that adds the genre selection screen's injector factory and ViewModel to
 * multibound maps and provides the analytics objects. Because it is an object, its provider
 * methods need no module instance. The AnalyticsManager is a singleton, so the registrations it
 * makes at construction happen once per component. Each AnalyticsEventFactory injection builds a
 * new factory around that one manager.
 */
package com.brirevik.spire.analytics.di

import android.content.Context
import com.brirevik.spire.analytics.events.AnalyticsEventFactory
import com.brirevik.spire.analytics.prefs.AnalyticsSettings
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.network.data.networkstate.NetworkState
import com.brirevik.spire.network.di.NetworkModule
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.remote.devices.SpireDeviceStore
import androidx.lifecycle.LiveData
import com.brirevik.spire.analytics.ui.GenreSelectionActivity
import com.brirevik.spire.app.di.genre.GenreSelectionSubcomponent
import com.brirevik.spire.app.di.presenters.GenreSelectionViewModel
import com.brirevik.spire.viewmodel.ViewModelKey
import dagger.Module
import dagger.android.AndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton

@Module(subcomponents = [GenreSelectionSubcomponent::class])
object GenreModule {

    /**
     * Puts the subcomponent builder into the map keyed by GenreSelectionActivity, which Android
     * injection looks up by the activity's class.
     */
    @Provides
    @IntoMap
    @ClassKey(GenreSelectionActivity::class)
    fun bindGenreSelectionActivityInjectorFactory(factory: GenreSelectionSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * Adds the injected ViewModel to the ViewModel map under its own class through ViewModelKey.
     */
    @Provides
    @IntoMap
    @ViewModelKey(GenreSelectionViewModel::class)
    fun bindGenreSelectionViewModel(vm: GenreSelectionViewModel): androidx.lifecycle.ViewModel = vm

    /**
     * Arguments are passed by position, and the constructor takes the project provider before the
     * subscription handler, so the order here differs from this method's parameter list.
     */
    @Provides
    @Singleton
    fun provideAnalyticsManager(
        context: Context,
        analyticsRepository: AnalyticsSettings,
        spireDevicesRepository: SpireDeviceStore,
        @Named(NetworkModule.INTERNET_NETWORK_STATE) internetConnectionLiveData: LiveData<NetworkState>,
        spireRemoteConnectionModel: ConnectionStatus,
        spireSubscriptionHandler: SpireSubscriptionHandler,
        projectModelProvider: CurrentProjectProvider
    ) = AnalyticsManager(
        context,
        analyticsRepository,
        spireDevicesRepository,
        internetConnectionLiveData,
        spireRemoteConnectionModel,
        projectModelProvider,
        spireSubscriptionHandler
    )

    /**
     * Unscoped, so every injection builds a new factory, and all of them share the singleton
     * manager.
     */
    @Provides
    fun provideAnalyticsEventFactory(
        context: Context,
        fileSystemUtils: FileSystemUtils,
        analyticsManager: AnalyticsManager
    ) = AnalyticsEventFactory(context, fileSystemUtils, analyticsManager)
}
