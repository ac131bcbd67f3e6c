/*
 * Dagger module for the launch screens. It declares three activity subcomponents and puts each
 * one's injector factory into the Class-keyed map that dagger-android uses to pick an activity's
 * injector. It also builds DeviceStatus from the app settings and the device store, and adds
 * LaunchViewModel to the ViewModelKey map.
 */
package com.brirevik.spire.devices.di

import androidx.lifecycle.ViewModel
import com.brirevik.spire.prefs.AppSettings
import com.brirevik.spire.devices.state.DeviceStatus
import com.brirevik.spire.launch.di.LaunchViewModel
import com.brirevik.spire.launch.ui.EulaActivity
import com.brirevik.spire.launch.ui.LaunchActivity
import com.brirevik.spire.launch.ui.WelcomeActivity
import com.brirevik.spire.remote.devices.SpireDeviceStore
import com.brirevik.spire.viewmodel.ViewModelKey
import dagger.Module
import dagger.Provides
import dagger.android.AndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap

/**
 * Only subcomponents listed here can be injected into the factory parameters below; a factory
 * whose subcomponent is missing from this list fails the Dagger build.
 */
@Module(subcomponents = [LaunchActivitySubcomponent::class, EulaActivitySubcomponent::class, WelcomeActivitySubcomponent::class])
object ConfigModule {
     /** Provides a new instance of DeviceStatus  */
     @Provides
     fun provideDeviceStatus(
          configRepository: AppSettings,
          spireDevicesRepository: SpireDeviceStore): DeviceStatus {
          // The provider is unscoped, so each injection gets a new DeviceStatus that reads through
          // to the shared repositories.
          return DeviceStatus(configRepository, spireDevicesRepository)
     }

     // Activity injectors of the subcomponents above

     @Provides
     @IntoMap
     @ClassKey(LaunchActivity::class)
     fun bindLaunchActivityInjectorFactory(factory: LaunchActivitySubcomponent.LaunchActivityInject): AndroidInjector.Factory<*> = factory

     /**
      * The Builder can be returned as AndroidInjector.Factory only because it is a subtype of it;
      * the ClassKey must match the activity that the subcomponent injects.
      */
     @Provides
     @IntoMap
     @ClassKey(EulaActivity::class)
     fun bindEulaActivityInjectorFactory(factory: EulaActivitySubcomponent.Builder): AndroidInjector.Factory<*> = factory

     @Provides
     @IntoMap
     @ClassKey(WelcomeActivity::class)
     fun bindWelcomeActivityInjectorFactory(factory: WelcomeActivitySubcomponent.Builder): AndroidInjector.Factory<*> = factory

     /**
      * A second binding with the LaunchViewModel key in the same component would be a duplicate
      * map-key error.
      */
     @Provides
     @IntoMap
     @ViewModelKey(LaunchViewModel::class)
     fun bindLaunchViewModel(viewModel: LaunchViewModel): ViewModel = viewModel
}
