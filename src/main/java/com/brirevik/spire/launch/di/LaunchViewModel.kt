package com.brirevik.spire.launch.di

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModel
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.context.di.ProjectImportLinkHandler
import com.brirevik.spire.devices.state.DeviceStatus
import com.brirevik.spire.export.internal.TransferPlusDownloader
import io.branch.referral.Branch
import timber.log.Timber
import javax.inject.Inject

/**
 * The launch screen's model: hands a shared-project link the app was opened with to the
 * downloader, which imports it once a project list is shown. A link in its Branch form carries only
 * a link_click_id: the Branch SDK's session asks the Branch service for the link's data.
 */
class LaunchViewModel @Inject constructor(
    private val deviceStatus: DeviceStatus,
    private val analyticsManager: AnalyticsManager,
    private val transferPlusDownloader: TransferPlusDownloader,
    private val projectImportLinkHandler: ProjectImportLinkHandler
) : ViewModel() {

    fun onLaunch(intent: Intent, activity: Activity) {
        if (projectImportLinkHandler.isImportIntent(intent)) {
            transferPlusDownloader.handleIntent(intent)
        } else if (projectImportLinkHandler.isBranchSpireIntent(intent)) {
            Branch.getAutoInstance(activity.applicationContext)
            Branch.sessionBuilder(activity).withData(intent.data).withCallback { linkData, error ->
                if (linkData != null) transferPlusDownloader.handleBranchData(linkData) else Timber.w("No Branch link data: ${error?.message}")
            }.init()
        }
    }
}
