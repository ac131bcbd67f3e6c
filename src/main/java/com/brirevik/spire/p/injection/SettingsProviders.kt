package com.brirevik.spire.p.injection

import android.content.Context
import com.brirevik.spire.devicesettings.KeepScreenAwakeSettings
import com.brirevik.spire.devicesettings.SpireDeviceSettings
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.settings.NonPersistentSettings
import com.brirevik.spire.settings.NonPersistentSettingsHolder
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object SettingsProviders {

    /**
     * Each call builds a new instance. Nothing here caches it, so sharing one instance is up to
     * the caller.
     */
    @Provides
    @Singleton
    fun provideNonPersistentSettings(): NonPersistentSettings {
        return NonPersistentSettings()
    }

    @Provides
    fun provideNonPersistentSettingsHolder(settings: NonPersistentSettings): NonPersistentSettingsHolder = settings

    @Provides
    fun provideKeepScreenAwakeSettings(context: Context):KeepScreenAwakeSettings {
        return KeepScreenAwakeSettings(context)
    }

    /**
     * The device settings register themselves with this handler when constructed.
     */
    @Provides
    @Singleton
    fun provideDeviceSettings(context: Context, spireSubscriptionHandler: SpireSubscriptionHandler):SpireDeviceSettings{
        return SpireDeviceSettings(context, spireSubscriptionHandler)
    }
}
