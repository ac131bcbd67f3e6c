package com.brirevik.spire.firmware.data

import com.brirevik.spire.common.utils.VersionComparator
import com.brirevik.spire.remote.data.RemoteApiVersion

/**
 * Remote API version this app speaks, as "major.minor"; used as the default by every check below.
 */
private const val APP_REMOTE_API_VERSION = "24.8"

// Checks whether or not the remote API version received in the device Info response is supported by the app.
fun SpireDeviceVersionInfo.isApiVersionCompatible(appRemoteApiVersionString: String = APP_REMOTE_API_VERSION): Boolean {
    val deviceApiVersion = remoteApiVersion
    val appApiVersion = RemoteApiVersion.parse(appRemoteApiVersionString)

    // A missing device version or an app version string that fails to parse counts as
    // incompatible.
    if(appApiVersion == null || deviceApiVersion == null) {
        return false
    }

    // Example with app 24.8: device 24.3 passes, 24.9 fails on the newer minor, 23.8 fails on the
    // major.
    return deviceApiVersion.isSameMajor(appApiVersion) && !deviceApiVersion.hasNewerMinor(appApiVersion)
}

// Checks whether or not the app uses an older API version when compared with the firmware version that is
// on the connected device
fun SpireDeviceVersionInfo.isAppApiVersionBehindSpireDevice(appRemoteApiVersion: String = APP_REMOTE_API_VERSION): Boolean {
    return VersionComparator.isNewerVersion(apiVersionString, appRemoteApiVersion)
}

// Determines whether or not a device update is needed due to an API mismatch.
// i.e. the Remote API version in the app must be in the same major version as the Remote API version
// received in SpireDeviceVersionInfo.
// Returns false if the SpireDeviceVersionInfo indicates that the app is using an older API version than
// the device.
fun SpireDeviceVersionInfo.isDeviceUpdateRequiredDueToApiMismatch(appRemoteApiVersionString: String = APP_REMOTE_API_VERSION): Boolean {
    // An incompatible device only needs updating when the app is not the side that is behind.
    return !isApiVersionCompatible(appRemoteApiVersionString) && !isAppApiVersionBehindSpireDevice(appRemoteApiVersionString)
}
