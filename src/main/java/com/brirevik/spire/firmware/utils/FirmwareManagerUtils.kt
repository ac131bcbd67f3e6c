/*
 * Fetches firmware metadata from the server and stores it per update type, and builds the
 * "v<major>" form that FirmwareApi's version path segment takes. It also reads the latest firmware
 * and the mandatory update for a machine from the repository. The secret-URL fetch takes a
 * complete URL instead of a version and endpoint.
 */
package com.brirevik.spire.firmware.utils

import com.brirevik.spire.common.utils.throwError
import com.brirevik.spire.firmware.api.FirmwareApi
import com.brirevik.spire.firmware.data.FirmwareMetadata
import com.brirevik.spire.firmware.data.UpdateType
import com.brirevik.spire.firmware.repository.FirmwareMetadataRepository
import com.brirevik.spire.remote.command.ApiVersionParser
import com.brirevik.spire.remote.data.MachineVersion

/**
 * Utilities related to the firmware manager.
 */
object FirmwareManagerUtils {

    suspend fun getAndStoreFirmwareMetadatas(
        repository: FirmwareMetadataRepository,
        api: FirmwareApi,
        apiVersion: String,
        endpointType: UpdateType
    ) {
        // An exception from the suspend call propagates to the caller before saveMetadatas runs,
        // so nothing is stored.
        val result = api.getFirmwareMetadatas(apiVersion, endpointType.key)
        repository.saveMetadatas(endpointType, result)
    }

    suspend fun getAndStoreFirmwareMetadatasFromSecretFirmwareUrl(
        repository: FirmwareMetadataRepository,
        api: FirmwareApi,
        secretMetadataUrl: String,
        endpointType: UpdateType
    ) {
        // The URL is used exactly as given, for example the output of buildSecretFirmwareUrl.
        // Results are saved under endpointType just like the regular fetch.
        val result = api.getFirmwareMetadatasByUrl(secretMetadataUrl)
        repository.saveMetadatas(endpointType, result)
    }

    /**
     * Get API version path used in the server URL for firmware API calls.
     */
    fun getApiVersionPath(apiVersionString: String): String? {
        // Only the major component is kept, so a string that parses to major 3 yields "v3".
        val apiVersion = ApiVersionParser.parseApiVersion(apiVersionString)

        if (apiVersion == null) {
            throwError(
                "Failed to get firmware metadata endpoint for API version string $apiVersionString"
            )
            // Reached only if throwError returns, so callers must handle null.
            return null
        }
        return "v${apiVersion.major}"
    }

    fun getFirmwareMetadataPair(
        firmwareRepository: FirmwareMetadataRepository,
        machineType: MachineVersion
    ): Pair<FirmwareMetadata?, FirmwareMetadata?> {
        // The two lookups are independent, and either element of the returned pair may be null.
        val latestFirmware = firmwareRepository.getLatestFirmware(machineType)

        val mandatoryUpdate =
            firmwareRepository.getFirmwareMetadata(UpdateType.Mandatory, machineType)

        return Pair(latestFirmware, mandatoryUpdate)
    }
}
