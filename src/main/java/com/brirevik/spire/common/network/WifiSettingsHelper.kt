package com.brirevik.spire.common.network

import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.brirevik.spire.common.extensions.activityExists

object WifiSettingsHelper {

    /**
     * Returns an intent for page where<strong> network proxy and IP settings</strong> are configured.
     * <br/>Returns null if there is no activity that performs the intent.
     */
    fun getWifiIpSettingsIntent(context: Context): Intent? {
        val intent = Intent(Settings.ACTION_WIFI_IP_SETTINGS)
        // Some devices lack this screen, and starting an unhandled intent throws, so callers get
        // null and must check before launching.
        return if (context.packageManager.activityExists(intent)) intent else null
    }

    /**
     * @return true if [Settings.Global.WIFI_WATCHDOG_POOR_NETWORK_TEST_ENABLED]  == 1, false otherwise
     */
    fun isWatchdogEnabled(context: Context): Boolean = Settings.Global.getInt(
            context.contentResolver,
            "wifi_watchdog_poor_network_test_enabled", -1
    ) == 1
}
