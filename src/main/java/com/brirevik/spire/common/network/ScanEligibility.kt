/*
 * Scanning is allowed only when FeatureGate is enabled and the auto-enable-Wi-Fi setting both
 * exists and is true.
 */
package com.brirevik.spire.common.network

import com.brirevik.spire.platform.FeatureGate
import com.brirevik.spire.prefs.AppSettings

object ScanEligibility {
    fun isScanAllowed(configRepository: AppSettings): Boolean =
            FeatureGate.isEnabled()
                    && configRepository.hasAutoEnableWifiSetting()
                    && configRepository.autoEnableWifi
}
