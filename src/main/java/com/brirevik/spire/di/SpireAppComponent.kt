/*
 * Declares the singleton-scoped Dagger component that joins AppModule and the feature modules into
 * one graph and injects SpireApplication. AndroidInjectionModule supplies the dagger.android
 * injector maps. The builder binds the Application instance, and AppModule derives the app Context
 * from it.
 */
package com.brirevik.spire.di

import android.app.Application

import com.brirevik.spire.SpireApplication
import com.brirevik.spire.analytics.di.GenreModule
import com.brirevik.spire.app.di.providers.AudioEngineModule
import com.brirevik.spire.bluetooth.di.BluetoothModule
import com.brirevik.spire.di.repository.factory.RegistrationModule
import com.brirevik.spire.di2.ServiceModule
import com.brirevik.spire.di3.SpireModule
import com.brirevik.spire.firmware.di.FirmwareModule
import com.brirevik.spire.network.di.NetworkModule
import com.brirevik.spire.p.injection.SettingsProviders
import com.brirevik.spire.remote.di.SpireRemoteModule

import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import dagger.android.AndroidInjector

import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidInjectionModule::class, AppModule::class, SpireRemoteModule::class,
    NetworkModule::class, BluetoothModule::class, ServiceModule::class, FirmwareModule::class,
    RegistrationModule::class, SettingsProviders::class, GenreModule::class, SpireModule::class,
    AudioEngineModule::class])
interface SpireAppComponent: AndroidInjector<SpireApplication> {

    override fun inject(application: SpireApplication)

    /**
     * application must be called before build(), or Dagger cannot supply the Application binding
     * that the Context provider needs.
     */
    @Component.Builder
    interface SpireAppComponentBuilder {

        fun build(): SpireAppComponent

        @BindsInstance
        fun application(app: Application): SpireAppComponentBuilder
    }
}
