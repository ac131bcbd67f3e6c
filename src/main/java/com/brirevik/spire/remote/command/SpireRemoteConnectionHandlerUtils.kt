/*
 * Turns the outcome of the connection handshake into a ConnectionState and gathers device details
 * once a connection exists. resolveHandshakeResult maps a handshake error code, or success, to a
 * state, using detectApiIncompatibility to classify an API-version rejection.
 * getSpireDeviceVersionInfo wraps a callback API into a suspend call. Its version info feeds
 * getSpireDeviceInformation, which queries the serial number and machine type over the
 * RemoteClient and merges them with the paired device held in SpireDeviceStore. Each lookup
 * returns a Pair of value and optional SpireRemoteTaskError rather than throwing.
 */
package com.brirevik.spire.remote.command

import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.firmware.data.SpireDeviceVersionInfo
import com.brirevik.spire.firmware.data.isApiVersionCompatible
import com.brirevik.spire.firmware.data.isAppApiVersionBehindSpireDevice
import com.brirevik.spire.remote.ApiMismatchType
import com.brirevik.spire.remote.ConnectionState
import com.brirevik.spire.remote.DataResponse
import com.brirevik.spire.remote.RemoteClient
import com.brirevik.spire.remote.RemoteTaskError
import com.brirevik.spire.remote.SpireRemoteTaskError
import com.brirevik.spire.remote.data.MachineVersion
import com.brirevik.spire.remote.data.SpireDeviceInformation
import com.brirevik.spire.remote.data.StateUpdateResponse
import com.brirevik.spire.remote.data.firmware.GetModusMachineNameCommand
import com.brirevik.spire.remote.data.firmware.GetModusMachineNameResponse
import com.brirevik.spire.remote.data.sendRequestForResponse
import com.brirevik.spire.remote.data.manufacturing.GetSerialNumberCommand
import com.brirevik.spire.remote.data.manufacturing.GetSerialNumberResponse
import com.brirevik.spire.remote.devices.SpireDeviceStore
import com.brirevik.spire.remote.firmware.getAppVersionBackwardsCompatible
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

/**
 * Helper functions used while establishing a connection to a Spire device.
 */
internal object SpireRemoteConnectionHandlerUtils {

    @Suppress("MagicNumber")
    fun resolveHandshakeResult(
        handshakeSucceeded: Boolean,
        versionInfo: SpireDeviceVersionInfo?,
        error: SpireRemoteTaskError?
    ): ConnectionState = when {
        // An error takes precedence over handshakeSucceeded: error version 5 with
        // handshakeSucceeded true still yields Disconnected(Timeout). The success flag is
        // consulted only when error is null.
        error != null -> when (error.version) {
            8 -> {
                // 8 == incompatible API version
                if (versionInfo == null) {
                    zerror("Handshake returned incompatible API version but failed detect get SpireDeviceVersionInfo")
                    ConnectionState.Disconnected(RemoteTaskError.UnknownError(SpireRemoteTaskError(
                            8, "Handshake returned incompatible API version but failed detect get SpireDeviceVersionInfo")))
                } else {
                    // The device's rejection must be confirmed by the app's own check. A null here
                    // means the two sides disagree, and that case becomes an unknown error rather
                    // than a limited connection.
                    val apiMismatchType = detectApiIncompatibility(versionInfo)
                    if (apiMismatchType == null) {
                        zerror("Handshake returned incompatible API version but app did not detect incompatible API version from version info")
                        ConnectionState.Disconnected(RemoteTaskError.UnknownError(SpireRemoteTaskError(
                                8, "Handshake returned incompatible API version but app did not detect incompatible API version from version info")))
                    } else {
                        // The connection is kept in a limited mode that records which side is
                        // older.
                        ConnectionState.LimitedByApiMismatch(apiMismatchType)
                    }
                }
            }

            5 -> ConnectionState.Disconnected(RemoteTaskError.Timeout)                                  // TIMEOUT
            6 -> ConnectionState.Disconnected(RemoteTaskError.Cancelled)                                // CANCELLED
            4 -> ConnectionState.Disconnected(RemoteTaskError.Disconnected)                             // DISCONNECTED
            else -> ConnectionState.Disconnected(RemoteTaskError.UnknownError(error))
        }
        // If there is no error and no success flag, the result is Unknown rather than
        // Disconnected.
        handshakeSucceeded -> ConnectionState.Connected
        else -> ConnectionState.Unknown
    }

    /**
     * Order matters here. Compatibility is tested first, so a compatible pair returns null.
     * Otherwise the app-behind test picks ClientTooOld, and every remaining incompatible case is
     * ServerTooOld.
     */
    fun detectApiIncompatibility(versionInfo: SpireDeviceVersionInfo): ApiMismatchType? =
            when {
                versionInfo.isApiVersionCompatible() -> null
                versionInfo.isAppApiVersionBehindSpireDevice() -> ApiMismatchType.ClientTooOld
                else -> ApiMismatchType.ServerTooOld
            }

    /**
     * If necessary, sends a GetSerialNumberCommand and returns both the serial number and a possible error.
     */
    private suspend fun getSerialNumberIfNecessary(
            remoteClient: RemoteClient,
            stateUpdateResponse: StateUpdateResponse?
    ): Pair<String?, SpireRemoteTaskError?> =
        stateUpdateResponse?.serialNumber?.let {
            // We already have the device serial, no need to make the dedicated query
            Pair(it, null)
        } ?: run {
            // The device serial was not part of the state update response; make the dedicated query to get it.
            val response: DataResponse<GetSerialNumberResponse> =
                    remoteClient.sendRequestForResponse(GetSerialNumberCommand())
            // If the query yields no response, the serial is null and the error, which may also be
            // null, is passed through.
            Pair(response.response?.serialNumber, response.error)
        }

    /**
     * Tries to acquire additional information about connected device (unique_id, ssid, and serial number).
     */
    internal suspend fun getSpireDeviceInformation(
            remoteClient: RemoteClient,
            deviceStore: SpireDeviceStore,
            stateUpdateResponse: StateUpdateResponse?,
            versionInfo: SpireDeviceVersionInfo
    ): Pair<SpireDeviceInformation?, SpireRemoteTaskError?> {
        // The serial comes from stateUpdateResponse when present; otherwise it costs a round trip
        // to the device.
        val (serialNumber, serialSpireError) = getSerialNumberIfNecessary(remoteClient, stateUpdateResponse)
        if (serialNumber == null) {
            // A missing serial number is not fatal.
            Timber.e("Failed to get device serial number: ${serialSpireError?.label}")
        }

        // Unlike the serial, a missing machine type aborts the lookup. getSpireMachineType returns
        // null only when both error and response were null, so the error returned here is then
        // null too.
        val (machineType, machineTypeSpireError) = getSpireMachineType(remoteClient)
        if (machineType == null) {
            zerror("Failed to get Spire machine type")
            return Pair(null, machineTypeSpireError)
        }

        // should already be set
        return deviceStore.lastConnectedPairedSpireDevice?.let {
            // uniqueId and ssid come from the stored paired device, not from the device queries,
            // and serialNumber may be null.
            val deviceInformation = SpireDeviceInformation(
                    uniqueId = it.uniqueId,
                    ssid = it.ssid,
                    serialNumber = serialNumber,
                    versionInfo = versionInfo,
                    machineType = machineType)
            Pair(deviceInformation, null)
        } ?: run {
            // In this case neither information nor an error is returned.
            zerror("lastConnectedSpireDevice was null after handshake")
            Pair(null, null)
        }
    }

    /**
     * Bridges the callback-based getAppVersionBackwardsCompatible into a suspend call; the
     * coroutine resumes with whatever pair the callback delivers. The callback must fire exactly
     * once, because suspendCoroutine throws on a second resume and the caller stays suspended if
     * it never fires.
     */
    suspend fun getSpireDeviceVersionInfo(remoteClient: RemoteClient, currentApiVersion: Int): Pair<SpireDeviceVersionInfo?, SpireRemoteTaskError?> =
            suspendCoroutine { cont ->
                remoteClient.getAppVersionBackwardsCompatible(currentApiVersion) { versionInfo, error ->
                    cont.resume(Pair(versionInfo, error))
                }
            }

    /**
     * Sends a command to the device to get the hardware version, e.g. gamut-r1.  An error getting a response from the
     * device will be ignored and assumed to be gamut-r1.
     *
     * @return the machine version, or a null version if neither an error nor a response was received.
     */
    private suspend fun getSpireMachineType(remoteClient: RemoteClient): Pair<MachineVersion?, SpireRemoteTaskError?> {
        val response: DataResponse<GetModusMachineNameResponse> =
                remoteClient.sendRequestForResponse(GetModusMachineNameCommand())

        // Every error is absorbed here: the device is taken to be Gamut(1) and the returned error
        // is null, so callers never see this failure.
        if (response.error != null) {
            Timber.w("Failed to get Modus machine name. Assuming gamut-r1.")

            // Any error other than 15 is unexpected.
            if (response.error.version != 15) {
                // The Gamut(1) fallback below is taken whatever the error code is; only whether it
                // is reported differs.
                zerror("Failed to get Modus machine name for unknown reason! ${response.error}")
            }

            return Pair(MachineVersion.Gamut(1), null)
        }

        return response.response?.let {
            // A response without an error is converted from its machineName string by
            // MachineVersion.parse.
            Pair(MachineVersion.parse(it.machineName), null)
        } ?: run {
            // Reaching here means neither field was set. The null machine type then makes
            // getSpireDeviceInformation return without information.
            zerror("Both error and response unexpectedly null")
            Pair(null, null)
        }
    }
}
