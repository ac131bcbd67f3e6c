package com.brirevik.spire.launch.di

import android.app.Application
import android.content.Intent
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.analytics.ui.GenreSelectionActivity
import com.brirevik.spire.connection.ui.ConnectActivity
import com.brirevik.spire.devices.state.DeviceStatus
import com.brirevik.spire.launch.ui.EulaActivity
import com.brirevik.spire.launch.ui.WelcomeActivity
import com.brirevik.spire.prefs.AppSettings
import com.brirevik.spire.project.ui.ProjectActivity
import javax.inject.Inject

/**
 * Decides the screen the app opens on: the EULA until it is accepted, the welcome screen on the
 * first run after that, then the connection screen. An opened project (projectScreen) first asks the
 * user's genres (GenreSelectionActivity) while analytics is on and none are chosen yet.
 */
class LaunchRouter @Inject constructor(
    private val application: Application,
    private val deviceStatus: DeviceStatus,
    private val analyticsManager: AnalyticsManager,
    private val preferences: AppSettings
) {

    fun nextScreen(): Intent {
        val screen = when {
            !preferences.isSetupComplete || !deviceStatus.isConfigured -> EulaActivity::class.java
            preferences.isInFirstRun -> WelcomeActivity::class.java
            else -> ConnectActivity::class.java
        }
        return Intent(application, screen)
    }

    fun projectScreen(): Intent {
        val askGenres = analyticsManager.isEnabled && preferences.userSelectedGenres.isNullOrEmpty()
        return Intent(application, if (askGenres) GenreSelectionActivity::class.java else ProjectActivity::class.java)
    }
}
