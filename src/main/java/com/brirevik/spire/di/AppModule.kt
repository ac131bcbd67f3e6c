/*
 * Supplies application-wide objects to the Dagger graph: the application Context, system services,
 * an OkHttp builder, SharedPreferences, a configured Moshi and several helpers. Several providers
 * build on the Context from provideAppContext, which comes from the Application bound into the
 * component, so that binding must exist before they can resolve. Each @Singleton provider runs at
 * most once per component. provideViewModelFactory has no scope and only rebinds the injected
 * ViewModelFactory as ViewModelProvider.Factory. ConfigModule is pulled in through includes, so
 * its bindings join any component that installs this module.
 */
package com.brirevik.spire.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.brirevik.spire.R
import com.brirevik.spire.common.json.IzoRfc3339DateJsonAdapter
import com.brirevik.spire.common.json.UrlJsonAdapter
import com.brirevik.spire.common.utils.DebugNotifier
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.ObfuscatedPersistentJsonDataFixer
import com.brirevik.spire.devices.di.ConfigModule
import com.brirevik.spire.h.coroutine.ContextProvider
import com.brirevik.spire.h.coroutine.DefaultContextProvider
import com.brirevik.spire.h.leak.LeakCanaryConfig
import com.brirevik.spire.h.leak.ReleaseLeakCanaryConfig
import com.brirevik.spire.net.TimeoutConfig
import com.brirevik.spire.remote.ConnectionState
import com.brirevik.spire.remote.SpireRemoteServiceManager
import com.brirevik.spire.remote.data.LoopRegionValue
import com.brirevik.spire.remote.data.LoopRegionValueJsonAdapter
import com.brirevik.spire.remote.data.MachineVersion
import com.brirevik.spire.remote.devices.SpireDeviceStore
import com.brirevik.spire.remote.json.SpireMachineTypeJsonAdapter
import com.brirevik.spire.viewmodel.ViewModelFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import dagger.Module
import dagger.Provides

import java.net.URL
import java.util.Date

import javax.inject.Singleton

import okhttp3.OkHttpClient

/**
 * Dagger calls these providers from generated code, so the source has no call sites for them.
 */
@Suppress("unused")
@Module(includes = [ConfigModule::class])
object AppModule {
    @Provides
    @Singleton
    fun provideAppContext(application: Application): Context {
        // Singletons that keep this Context hold the application context, not an Activity's, so
        // they keep no screen alive.
        return application.applicationContext
    }

    @Provides
    @Singleton
    fun provideWifiManager(context: Context): WifiManager {
        return context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    @Provides
    @Singleton
    fun provideRemoteConnectionModel(context: Context, spireRemoteConnectionState: LiveData<ConnectionState>): SpireRemoteServiceManager{
        return SpireRemoteServiceManager(context, spireRemoteConnectionState)
    }

    @Provides
    @Singleton
    fun provideConnectivityManager(context: Context): ConnectivityManager {
        return context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    @Provides
    @Singleton
    fun provideOkHttpBuilder(): OkHttpClient.Builder {
        // Returns the builder rather than a built client, so consumers can adjust it before
        // build(). Because the builder is a singleton, any such change is seen by every later
        // consumer.
        val builder = OkHttpClient.Builder()
        if (DebugNotifier.isDebugBuild()) {
            builder.addNetworkInterceptor(StethoInterceptor())
        }

        // Both timeouts use the value 30, but connect uses TimeoutConfig.defaultUnit and read uses
        // TimeoutConfig.pollUnit, so their real durations depend on those units.
        builder.connectTimeout(30L, TimeoutConfig.defaultUnit)
        builder.readTimeout(30L, TimeoutConfig.pollUnit)
        return builder
    }

    @Provides
    @Singleton
    fun provideJsonDataFixer(moshi: Moshi, prefs: SharedPreferences, spireDevicesRepository: SpireDeviceStore): ObfuscatedPersistentJsonDataFixer {
        return ObfuscatedPersistentJsonDataFixer(moshi, prefs, spireDevicesRepository)
    }


    @Provides
    @Singleton
    fun provideSharedPreferences(context: Context): SharedPreferences {
        // The file is named after the app_name string resource, so changing that resource makes
        // the app read a different file, which starts out empty.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
    }

    @Provides
    @Singleton
    fun provideMoshi(): Moshi {
        // Moshi consults registrations in the order they are added, so the LoopRegionValue and
        // MachineVersion adapters win over the reflective KotlinJsonAdapterFactory for those
        // types.
        return Moshi.Builder().add(LoopRegionValue::class.java, LoopRegionValueJsonAdapter())
                .add(MachineVersion::class.java, SpireMachineTypeJsonAdapter())
                .add(KotlinJsonAdapterFactory())
                .add(Date::class.java, IzoRfc3339DateJsonAdapter())
                .add(URL::class.java, UrlJsonAdapter())
                .build()
    }

    @Provides
    @Singleton
    fun provideDeviceDiscovery(): LeakCanaryConfig {
        // Always returns the release LeakCanary configuration, whatever the build type.
        return ReleaseLeakCanaryConfig()
    }

    @Provides
    @Singleton
    fun provideFileSystemUtils(context: Context): FileSystemUtils {
        return FileSystemUtils(context)
    }

    @Provides
    @Singleton
    fun provideDeviceRepository(): ContextProvider {
        return DefaultContextProvider()
    }

    @Provides
    fun provideViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory {
        return factory
    }
}
