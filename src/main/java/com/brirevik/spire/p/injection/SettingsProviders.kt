/*
 * A Dagger module for the settings area. It declares the settings subcomponents and maps each
 * screen class to its subcomponent builder for dagger.android injection. It also contributes two
 * view models to the ViewModel map and provides the settings objects, deciding which of them are
 * shared.
 */
package com.brirevik.spire.p.injection

import android.content.Context
import com.brirevik.spire.devicesettings.KeepScreenAwakeSettings
import com.brirevik.spire.devicesettings.SpireDeviceSettings
import com.brirevik.spire.p.presenter.Controller
import com.brirevik.spire.p.presenter.PinkNoiseMatchViewModel
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.remote.features.FeatureFlags
import com.brirevik.spire.remote.features.FeatureStore
import com.brirevik.spire.settings.NonPersistentSettings
import com.brirevik.spire.settings.NonPersistentSettingsHolder
import com.brirevik.spire.settings.ui.DebugSettingsActivity
import com.brirevik.spire.settings.ui.DebugSettingsFragment
import com.brirevik.spire.settings.ui.SettingsFragment
import com.brirevik.spire.settings.ui.SpireDeviceSettingsActivity
import com.brirevik.spire.settings.ui.SpireDeviceSettingsFragment
import com.brirevik.spire.viewmodel.ViewModelKey
import androidx.lifecycle.ViewModel
import dagger.Module
import dagger.Provides
import dagger.android.AndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import javax.inject.Singleton

@Module(subcomponents = [SpireDeviceSettingsActivitySubcomponent::class, SpireDeviceSettingsFragmentSubcomponent::class,
    DebugSettingsActivitySubcomponent::class, DebugSettingsFragmentSubcomponent::class, SettingsFragmentSubcomponent::class])
object SettingsProviders {

    // Activity and fragment injectors of the subcomponents above

    @Provides
    @IntoMap
    @ClassKey(SpireDeviceSettingsActivity::class)
    fun bindSpireDeviceSettingsActivityInjectorFactory(factory: SpireDeviceSettingsActivitySubcomponent.Builder): AndroidInjector.Factory<*> = factory

    /**
     * The injector picks a builder by the runtime class of the screen being injected, and
     * dagger.android fails at runtime if a class has no entry in this map.
     */
    @Provides
    @IntoMap
    @ClassKey(SpireDeviceSettingsFragment::class)
    fun bindSpireDeviceSettingsFragmentInjectorFactory(factory: SpireDeviceSettingsFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    @Provides
    @IntoMap
    @ClassKey(DebugSettingsActivity::class)
    fun bindDebugSettingsActivityInjectorFactory(factory: DebugSettingsActivitySubcomponent.Builder): AndroidInjector.Factory<*> = factory

    @Provides
    @IntoMap
    @ClassKey(DebugSettingsFragment::class)
    fun bindDebugSettingsFragmentInjectorFactory(factory: DebugSettingsFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    @Provides
    @IntoMap
    @ClassKey(SettingsFragment::class)
    fun bindSettingsFragmentInjectorFactory(factory: SettingsFragmentSubcomponent.Builder): AndroidInjector.Factory<*> = factory

    // View models of the settings screens (p/presenter: ControllerFactory, PresenterFactory)

    @Provides
    @IntoMap
    @ViewModelKey(Controller::class)
    fun bindController(vm: Controller): ViewModel = vm

    /**
     * This joins the same ViewModel map as Controller, and Dagger rejects two bindings with the
     * same key when it builds the graph.
     */
    @Provides
    @IntoMap
    @ViewModelKey(PinkNoiseMatchViewModel::class)
    fun bindPinkNoiseMatchViewModel(vm: PinkNoiseMatchViewModel): ViewModel = vm

    /**
     * The debug settings' view model reads the device's feature flags through this interface;
     * FeatureStore (SpireRemoteModule) is the one that holds them.
     */
    @Provides
    fun provideFeatureFlags(featureStore: FeatureStore): FeatureFlags = featureStore

    /**
     * Scoped as a singleton, so the in-memory value survives as long as the component does.
     */
    @Provides
    @Singleton
    fun provideNonPersistentSettings(): NonPersistentSettings {
        return NonPersistentSettings()
    }

    /**
     * The binding is unscoped but returns the singleton, so every holder injection, including the
     * one into DebugSettings, sees the same value.
     */
    @Provides
    fun provideNonPersistentSettingsHolder(settings: NonPersistentSettings): NonPersistentSettingsHolder = settings

    /**
     * Unscoped, so each injection builds its own Flowable and LiveData, though all of them read
     * the same preference.
     */
    @Provides
    fun provideKeepScreenAwakeSettings(context: Context):KeepScreenAwakeSettings {
        return KeepScreenAwakeSettings(context)
    }

    /**
     * This must be a singleton because construction registers an observer; a new instance per
     * injection would add another listener to the handler each time.
     */
    @Provides
    @Singleton
    fun provideDeviceSettings(context: Context, spireSubscriptionHandler: SpireSubscriptionHandler):SpireDeviceSettings{
        return SpireDeviceSettings(context, spireSubscriptionHandler)
    }
}
