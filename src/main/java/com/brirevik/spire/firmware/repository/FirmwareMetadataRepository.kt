/*
 * Stores firmware metadata lists as JSON in shared preferences, one entry per update type, and
 * picks from them the firmware that fits a machine. saveMetadatas writes an entry, getMetadatas
 * reads it back and drops any entry that no longer decodes, and the other lookups build on
 * getMetadatas. Both keys share the spireFirmware_ prefix, so clearCache removes them together.
 */
package com.brirevik.spire.firmware.repository

import android.content.SharedPreferences
import com.brirevik.spire.common.extensions.containsNonNullString
import com.brirevik.spire.common.extensions.getFromJson
import com.brirevik.spire.common.extensions.putAsJson
import com.brirevik.spire.common.extensions.remove2
import com.brirevik.spire.common.utils.VersionComparator as VersionUtils
import com.brirevik.spire.firmware.data.FirmwareMetadataV3
import com.brirevik.spire.firmware.data.FirmwareMetadatas
import com.brirevik.spire.firmware.data.UpdateType
import com.brirevik.spire.firmware.utils.FirmwareMetadataFinder
import com.brirevik.spire.remote.data.MachineVersion
import com.squareup.moshi.Moshi
import timber.log.Timber

/**
 * Caches firmware metadata in shared preferences and provides access to it.
 */
class FirmwareMetadataRepository(private val prefs: SharedPreferences, moshi: Moshi)
{
	private val firmwareMetadatasAdapter = moshi.adapter(FirmwareMetadatas::class.java)

	// Only checked when getting the latest firmware; when set, no firmware is reported.
	private var disabled = false

	// Removes all cached firmware metadata.
	fun clearCache()
	{
		// Matches by prefix, so any other preference starting with spireFirmware_ is removed as
		// well.
		prefs
			.all.keys
			.filter { it.startsWith("spireFirmware_") }
			.forEach { prefs.remove2(it) }
	}

	fun getFirmwareMetadata(endpointType: UpdateType, machineType: MachineVersion): FirmwareMetadataV3?
	{
		// Null when nothing is cached for this endpoint or FirmwareMetadataFinder finds no match
		// for the machine.
		return getMetadatas(endpointType)?.let {
			FirmwareMetadataFinder.findFirmwareForMachine(machineType, it)
		}
	}

	fun getMetadatas(endpointType: UpdateType): FirmwareMetadatas?
	{
		val key = getPreferenceKey(endpointType)
		val metadata = prefs.getFromJson<FirmwareMetadatas>(key, firmwareMetadatasAdapter, false)

		// A stored string that fails to decode is deleted, so later reads return null without
		// retrying it; a missing key just gives null with no warning.
		if (prefs.containsNonNullString(key) && metadata == null)
		{
			Timber.w("Failed to deserialize firmware metadata for key $key. Removing it.")
			prefs.remove2(key)
		}

		return metadata 
	}

	/**
	 * Both update types are read; if neither has cached metadata, the empty list becomes null
	 * before any sorting.
	 */
	fun getLatestFirmware(machineType: MachineVersion): FirmwareMetadataV3?
	{
		if (disabled) return null

		// Take the first firmware across the mandatory/optional metadata, ordered by version.
		return UpdateType.values()
			.mapNotNull(::getMetadatas)
			.takeIf(List<FirmwareMetadatas>::isNotEmpty)
			?.mapNotNull { metadata ->
				FirmwareMetadataFinder.findFirmwareForMachine(machineType, metadata)
			}
			?.sortedWith(VersionComparator.instance)
			?.firstOrNull()
	}

	fun getPreferenceKey(firmwareEndpointType: UpdateType) =
		when (firmwareEndpointType)
		{
			UpdateType.Optional -> "spireFirmware_latest_optional"
			UpdateType.Mandatory -> "spireFirmware_latest_mandatory"
		}

	fun saveMetadatas(endpointType: UpdateType, firmwareMetadatas: FirmwareMetadatas)
	{
		val key = getPreferenceKey(endpointType)
		prefs.putAsJson(key, firmwareMetadatas, firmwareMetadatasAdapter)
	}

	/**
	 * This nested class takes the name VersionComparator, so the imported utility goes by the
	 * alias VersionUtils to avoid a clash.
	 */
	private class VersionComparator : Comparator<FirmwareMetadataV3>
	{
		override fun compare(v1: FirmwareMetadataV3, v2: FirmwareMetadataV3): Int
			= VersionUtils.compareVersions(v1.version, v2.version)

		companion object
		{
			@JvmStatic
			val instance = VersionComparator()
		}
	}
}
