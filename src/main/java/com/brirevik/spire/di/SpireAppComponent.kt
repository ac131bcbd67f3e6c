package com.brirevik.spire.di

import android.app.Application

import com.brirevik.spire.SpireApplication

import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import dagger.android.AndroidInjector

import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidInjectionModule::class, AppModule::class])
interface SpireAppComponent: AndroidInjector<SpireApplication> {

    override fun inject(application: SpireApplication)

    @Component.Builder
    interface SpireAppComponentBuilder {

        fun build(): SpireAppComponent

        // Binds the Application itself so AppModule can derive the app Context from it.
        @BindsInstance
        fun application(app: Application): SpireAppComponentBuilder
    }
}
