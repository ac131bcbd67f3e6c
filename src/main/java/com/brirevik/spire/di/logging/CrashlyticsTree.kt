/*
 * Copies each Timber message at DEBUG or higher into the Crashlytics log, without tag or
 * throwable. If that call throws IllegalStateException, a notice goes straight to logcat instead.
 */
package com.brirevik.spire.di.logging

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {

    private val crashlytics = FirebaseCrashlytics.getInstance()

    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        if (priority < Log.DEBUG) return

        try {
            crashlytics.log(message)
        } catch (e: IllegalStateException) {
            Log.println(Log.ERROR, "CrashlyticsTree", "Crashlytics has not been initialized")
        }
    }
}
