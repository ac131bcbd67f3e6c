package com.brirevik.spire

import android.app.Activity
import android.app.Application
import com.brirevik.spire.di.DaggerSpireAppComponent
import com.brirevik.spire.di.logging.Slf4jTree
import com.jakewharton.threetenabp.AndroidThreeTen
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import timber.log.Timber
import javax.inject.Inject

/**
 * Builds the app's Dagger graph, which injects every activity, fragment and service.
 */
class SpireApplication : Application(), HasActivityInjector {

    @Inject lateinit var activityInjector: DispatchingAndroidInjector<Activity>

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Slf4jTree())
        AndroidThreeTen.init(this)
        DaggerSpireAppComponent.builder().application(this).build().inject(this)
    }

    override fun activityInjector(): DispatchingAndroidInjector<Activity> = activityInjector
}
