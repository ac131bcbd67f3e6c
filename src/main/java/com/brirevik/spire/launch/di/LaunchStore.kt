package com.brirevik.spire.launch.di

import com.brirevik.spire.prefs.AppSettings
import javax.inject.Inject

/**
 * Writes what the launch screens decide: the accepted EULA and the first-run flag.
 */
class LaunchStore @Inject constructor(private val preferences: AppSettings) {

    fun acceptEula() {
        preferences.acceptedEulaVersion = EULA_VERSION
        preferences.isInFirstRun = true
    }

    fun finishFirstRun() {
        preferences.isInFirstRun = false
    }

    companion object {
        const val EULA_VERSION = 1
    }
}
