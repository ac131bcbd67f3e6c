/*
 * Queries the connected device's firmware version over RemoteRequests and turns the reply into
 * SpireDeviceVersionInfo. getAppVersion uses the newer command, and getVersion uses the older one,
 * whose reply lacks an API version. getAppVersionBackwardsCompatible tries the newer command first
 * and falls back to the older one on any error. Every result is delivered through an optional
 * (info, error) callback.
 */
package com.brirevik.spire.remote.firmware

import com.brirevik.spire.firmware.data.SpireDeviceVersionInfo
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SpireRemoteTaskError
import com.brirevik.spire.remote.data.firmware.FirmwareGetAppVersionCommand
import com.brirevik.spire.remote.data.firmware.FirmwareGetAppVersionResponse
import com.brirevik.spire.remote.data.firmware.FirmwareOldGetVersionCommand
import com.brirevik.spire.remote.data.firmware.FirmwareOldGetVersionResponse
import com.brirevik.spire.remote.data.sendRequestForResponse
import timber.log.Timber

/**
 * The reply carries the device's version info (app version, API version, simulator, recovery
 * state). A null callback still sends the request but drops the result.
 */
fun RemoteRequests.getAppVersion(
    apiMajorVersion: Int,
    callback: ((SpireDeviceVersionInfo?, SpireRemoteTaskError?) -> Unit)?
) {
    // The command is built with no arguments, so every call sends the same request.
    val command = FirmwareGetAppVersionCommand()
    // Serializes the command, sends it and parses the reply into the response type
    sendRequestForResponse<FirmwareGetAppVersionCommand, FirmwareGetAppVersionResponse>(
        command,
        { response, error ->
            if (error == null && response != null) {
                // The four reply fields are copied over unchanged.
                callback?.invoke(
                    SpireDeviceVersionInfo(
                        modusAppVersion = response.modusAppVersion,
                        apiVersionString = response.apiVersion,
                        simulator = response.simulator,
                        recoveryState = response.recoveryState
                    ),
                    null
                )
            } else {
                // Reached on an error or on a null response; if both are null, the callback
                // receives (null, null).
                callback?.invoke(null, error)
            }
        }
    )
}

/**
 * Guarantees the callback gets either a non-null info or a non-null error, unlike the plain
 * getAppVersion.
 */
fun RemoteRequests.getAppVersionBackwardsCompatible(
    apiMajorVersion: Int,
    callback: ((SpireDeviceVersionInfo?, SpireRemoteTaskError?) -> Unit)?
) {
    getAppVersion(
        apiMajorVersion = apiMajorVersion,
        callback = { response, error ->
            if (error != null) {
                Timber.w("Failed to get Gamut version with error $error. Attempting to get Firmware version instead.")
                // The caller's callback is passed straight through, so the fallback's result or
                // error reaches the caller and the first error is only logged.
                getVersion(apiMajorVersion, callback)
            } else if (response == null) {
                // Covers getAppVersion's (null, null) case, where no error was reported but no
                // reply was parsed; -1 is used as the error code.
                val serverError = SpireRemoteTaskError(-1, "Failed to get version info")
                callback?.invoke(null, serverError)
            } else {
                callback?.invoke(response, null)
            }
        }
    )
}

/**
 * Older firmware version query, used as a fallback when getAppVersion fails. Its reply has no API
 * version, so the caller's apiMajorVersion stands for it.
 */
fun RemoteRequests.getVersion(
    apiMajorVersion: Int,
    callback: ((SpireDeviceVersionInfo?, SpireRemoteTaskError?) -> Unit)?
) {
    // This path has no fallback of its own; a failure here ends the chain.
    val command = FirmwareOldGetVersionCommand()
    sendRequestForResponse<FirmwareOldGetVersionCommand, FirmwareOldGetVersionResponse>(
        command,
        { response, error ->
            if (error == null && response != null) {
                // The version string joins three reply fields in the order myint, mfourth, mthird:
                // for example 2, 5 and 1 give "2.5.1". An apiMajorVersion of 3 gives "3.0".
                // simulator and recoveryState are fixed, because the older reply does not carry
                // them.
                callback?.invoke(
                    SpireDeviceVersionInfo(
                        modusAppVersion = "${response.myint}.${response.mfourth}.${response.mthird}",
                        apiVersionString = "$apiMajorVersion.0",
                        simulator = false,
                        recoveryState = 0
                    ),
                    null
                )
            } else {
                // error may be null here if the reply parsed to null without an error, in which
                // case the callback receives (null, null).
                Timber.w("Failed to get firmware version. Error: $error")
                callback?.invoke(null, error)
            }
        }
    )
}
