package com.brirevik.spire.p.injection

import android.content.Context
import com.brirevik.spire.devicesettings.KeepScreenAwakeSettings
import com.brirevik.spire.devicesettings.SpireDeviceSettings
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.settings.NonPersistentSettings

object SettingsProviders {

    /**
     * Each call builds a new instance. Nothing here caches it, so sharing one instance is up to
     * the caller.
     */
    fun provideNonPersistentSettings(): NonPersistentSettings {
        return NonPersistentSettings()
    }

    fun provideKeepScreenAwakeSettings(context: Context):KeepScreenAwakeSettings {
        return KeepScreenAwakeSettings(context)
    }

    /**
     * The device settings register themselves with this handler when constructed.
     */
    fun provideDeviceSettings(context: Context, spireSubscriptionHandler: SpireSubscriptionHandler):SpireDeviceSettings{
        return SpireDeviceSettings(context, spireSubscriptionHandler)
    }
}
