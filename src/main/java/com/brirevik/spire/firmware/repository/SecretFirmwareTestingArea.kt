package com.brirevik.spire.firmware.repository

import android.content.SharedPreferences
import com.brirevik.spire.h.prefs.StringPreferenceDelegate
import com.brirevik.spire.firmware.data.ServerEnvironment

/**
 * Persists the selected firmware server override in shared preferences.
 */
class SecretFirmwareTestingArea(
	prefs: SharedPreferences, private val firmwareRepository: FirmwareMetadataRepository
)
{
	// Subpath of the selected firmware server.
	private var secretFirmwareTestingAreaStringPreference by StringPreferenceDelegate(
		prefs, "secret_firmware_testing_area", null)
	{
		// Setting the same subpath again keeps the cached metadata; any change, including to or
		// from null, clears it.
		oldValue, newValue ->
		if (oldValue != newValue)
		{
			// Make sure we clear out the cache whenever we change servers.
			firmwareRepository.clearCache()
		}
	}

	fun getFirmware(): ServerEnvironment? = secretFirmwareTestingAreaStringPreference?.let { ServerEnvironment.fromSubpath(it) }
	fun setFirmware(firmware: ServerEnvironment?)
	{
		// Passing null removes the override, and getFirmware then returns null.
		secretFirmwareTestingAreaStringPreference = firmware?.subpath
	}
}
