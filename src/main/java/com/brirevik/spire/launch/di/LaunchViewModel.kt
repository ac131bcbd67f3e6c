package com.brirevik.spire.launch.di

import android.content.Intent
import androidx.lifecycle.ViewModel
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.context.di.ProjectImportLinkHandler
import com.brirevik.spire.devices.state.DeviceStatus
import com.brirevik.spire.export.internal.TransferPlusDownloader
import javax.inject.Inject

/**
 * The launch screen's model: hands a shared-project link the app was opened with to the
 * downloader, which imports it once a project list is shown.
 */
class LaunchViewModel @Inject constructor(
    private val deviceStatus: DeviceStatus,
    private val analyticsManager: AnalyticsManager,
    private val transferPlusDownloader: TransferPlusDownloader,
    private val projectImportLinkHandler: ProjectImportLinkHandler
) : ViewModel() {

    fun onLaunch(intent: Intent) {
        if (projectImportLinkHandler.isImportIntent(intent)) {
            transferPlusDownloader.handleIntent(intent)
        }
    }
}
