/*
 * Sets up logging, the ThreeTen time-zone data and the Dagger graph when the application is
 * created, then hands the graph's injectors to any activity, service or other Android object that
 * asks the application for one. The three injector fields are set only by the inject call in
 * onCreate, and reading a lateinit field before it is set throws.
 */
package com.brirevik.spire

import android.app.Activity
import android.app.Application
import android.app.Service
import com.brirevik.spire.di.DaggerSpireAppComponent
import com.brirevik.spire.di.logging.Slf4jTree
import com.jakewharton.threetenabp.AndroidThreeTen
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import dagger.android.HasAndroidInjector
import dagger.android.HasServiceInjector
import timber.log.Timber
import javax.inject.Inject

/**
 * Builds the app's Dagger graph, which injects every activity, fragment and service.
 */
class SpireApplication : Application(), HasActivityInjector, HasServiceInjector, HasAndroidInjector {

    @Inject lateinit var activityInjector: DispatchingAndroidInjector<Activity>
    @Inject lateinit var serviceInjector: DispatchingAndroidInjector<Service>
    @Inject lateinit var androidInjector: DispatchingAndroidInjector<Any>

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Slf4jTree())
        AndroidThreeTen.init(this)
        // Building the component and injecting this application fills the three fields above,
        // which the three injector methods below return.
        DaggerSpireAppComponent.builder().application(this).build().inject(this)
    }

    override fun activityInjector(): DispatchingAndroidInjector<Activity> = activityInjector

    override fun serviceInjector(): DispatchingAndroidInjector<Service> = serviceInjector

    override fun androidInjector(): DispatchingAndroidInjector<Any> = androidInjector
}
