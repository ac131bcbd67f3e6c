/*
 * Holds the version and recovery state that a device reports, and decides whether a given firmware
 * release counts as an update for it.
 */
package com.brirevik.spire.firmware.data

import com.brirevik.spire.remote.data.RemoteApiVersion
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SpireDeviceVersionInfo(
    @Json(name = "modusAppVersion")
    val modusAppVersion: String,

    @Json(name = "apiVersion")
    val apiVersionString: String,

    @Json(name = "simulator")
    val simulator: Boolean,

    @Json(name = "recoveryState")
    val recoveryState: Int
) {

    /**
     * Transient keeps these derived values out of JSON, and both are nullable because the API
     * string may not parse.
     */
    @Transient
    val remoteApiVersion = RemoteApiVersion.parse(apiVersionString)

    @Transient
    val apiMajorVersion = remoteApiVersion?.major

    /**
     * A recoveryState of 1 makes an update count as available, while 2 below blocks every update.
     */
    @Transient
    private val isForceUpdate = recoveryState == 1

    @Transient
    private val isIgnoreUpdate = recoveryState == 2

    /**
     * Chains the checks: a newer version, a forced recovery or an API mismatch makes an update
     * available, and then an ignore state can veto it.
     */
    fun isMetadataAnUpdate(metadata: FirmwareMetadata): Boolean = isUpdateMandatory(isMetadataNewer(metadata))

    fun isUpdateMandatory(updateAvailable: Boolean) = !isIgnoreUpdate && updateAvailable

    fun isMetadataNewer(metadata: FirmwareMetadata) = isUpdateAvailable(metadata.isVersionGreaterThanSpireDeviceVersion(modusAppVersion))

    fun isUpdateAvailable(metadataIsVersionGreaterThanDevice: Boolean, appRemoteApiVersion: String = "24.8"): Boolean {
        val requireUpdateDueToApi = isDeviceUpdateRequiredDueToApiMismatch(appRemoteApiVersion)
        return metadataIsVersionGreaterThanDevice || isForceUpdate || requireUpdateDueToApi
    }
}
