package com.brirevik.spire.devices.di

import com.brirevik.spire.prefs.AppSettings
import com.brirevik.spire.devices.state.DeviceStatus
import com.brirevik.spire.remote.devices.SpireDeviceStore
import dagger.Module
import dagger.Provides

@Module
object ConfigModule {
     /** Provides a new instance of DeviceStatus  */
     @Provides
     fun provideDeviceStatus(
          configRepository: AppSettings,
          spireDevicesRepository: SpireDeviceStore): DeviceStatus {
          // Each call builds a new DeviceStatus; its properties reread both repositories on every
          // access.
          return DeviceStatus(configRepository, spireDevicesRepository)
     }
}
