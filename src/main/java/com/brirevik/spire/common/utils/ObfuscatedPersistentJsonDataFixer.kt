/*
 * Moves device records saved in shared preferences under single-letter JSON keys into
 * SpireDeviceStore as current SpireDeviceInformation objects. Two Moshi-backed readers load the
 * stored data: a map adapter for registered devices and a JsonPreferenceDelegate for the last
 * connected device. Each nested data class converts itself, with the version info converted inside
 * the device conversion. migrate runs both steps, and each step returns early when its preference
 * key is missing.
 */
package com.brirevik.spire.common.utils

import android.content.SharedPreferences
import com.brirevik.spire.common.extensions.getFromJson
import com.brirevik.spire.firmware.data.SpireDeviceVersionInfo
import com.brirevik.spire.h.prefs.JsonPreferenceDelegate
import com.brirevik.spire.remote.data.MachineVersion
import com.brirevik.spire.remote.data.SpireDeviceInformation
import com.brirevik.spire.remote.devices.SpireDeviceStore
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Class to migrate custom JSON classes from old versions stored in shared preferences.
 */
class ObfuscatedPersistentJsonDataFixer(
        moshi: Moshi,
        prefs: SharedPreferences,
        private val spireDevicesRepository: SpireDeviceStore
) {
    /**
     * The one-letter Json names "g" to "j" decide the stored keys, so they must keep matching the
     * saved JSON for decoding to work.
     */
    @JsonClass(generateAdapter = true)
    internal data class ObfuscatedSpireDeviceVersionInfo(
            @Json(name = "g") val modusAppVersion: String,
            @Json(name = "h") val apiVersionString: String,
            @Json(name = "i") val simulator: Boolean,
            @Json(name = "j") val recoveryState: Int) {

        /**
         * Arguments are passed by position, so their order must match the SpireDeviceVersionInfo
         * constructor's parameter order.
         */
        fun toSpireDeviceVersionInfo(): SpireDeviceVersionInfo {
            return SpireDeviceVersionInfo(
                modusAppVersion,
                apiVersionString,
                simulator,
                recoveryState
            )
        }
    }

    @JsonClass(generateAdapter = true)
    internal data class ObfuscatedSpireDeviceInformation(
            @Json(name = "a") val uniqueID: String,
            @Json(name = "b") val ssid: String,
            @Json(name = "c") val serialNumber: String,
            @Json(name = "d") val versionInfo: ObfuscatedSpireDeviceVersionInfo) {

        /**
         * The stored record has no machine type, so every converted device is given
         * MachineVersion.Gamut(1).
         */
        fun toSpireDeviceInformation(): SpireDeviceInformation {
            return SpireDeviceInformation(
                uniqueId = uniqueID,
                ssid = ssid,
                serialNumber = serialNumber,
                versionInfo = versionInfo.toSpireDeviceVersionInfo(),
                machineType = MachineVersion.Gamut(1)
            )
        }
    }

    private val sharedPreferences = prefs

    // Registered devices
    private val registeredDevicesAdapter =
            moshi.adapter<Map<String, ObfuscatedSpireDeviceInformation>>(
                    Types.newParameterizedType(Map::class.java, String::class.java, ObfuscatedSpireDeviceInformation::class.java))
    /**
     * When getFromJson returns null, this returns an empty map, so migrateRegisteredDevices
     * registers nothing.
     */
    private fun loadRegisteredDevices(): Map<String, ObfuscatedSpireDeviceInformation> =
            sharedPreferences.getFromJson("registeredSpireDevices", registeredDevicesAdapter, false)
                    ?: mutableMapOf()

    // Last connected device
    private val lastConnectedDeviceAdapter = moshi.adapter(ObfuscatedSpireDeviceInformation::class.java)

    private val lastConnectedDevicePreference =
            JsonPreferenceDelegate(prefs, lastConnectedDeviceAdapter,"lastConnectedPairedSpireDevice", false)

    /**
     * Each read goes through the delegate and can return null.
     */
    internal val obfuscatedLastConnectedPairedSpireDevice by lastConnectedDevicePreference


    /**
     * Migrate all old data to new [SpireDeviceStore]
     */
    fun migrate() {
        // The last connected device is written before the registered devices, and either step may
        // do nothing when its key is absent.
        migrateLastConnectedDevice()
        migrateRegisteredDevices()
    }

    /**
     * Migrate last connected device
     */
    fun migrateLastConnectedDevice() {
        // Bail if shared preferences don't contain last connected device
        if (!sharedPreferences.contains("lastConnectedPairedSpireDevice")) { return }

        // If this read yields null, the store's last connected device is left unchanged.
        val info = obfuscatedLastConnectedPairedSpireDevice
        if (info != null) {
            spireDevicesRepository.lastConnectedPairedSpireDevice = info.toSpireDeviceInformation()
        }
    }

    /**
     * Migrate registered devices
     */
    fun migrateRegisteredDevices() {
        // Bail if shared preferences don't contain registered devices
        if (!sharedPreferences.contains("registeredSpireDevices")) { return }

        val devices = loadRegisteredDevices()
        for (d in devices.values) {
            // This makes one registerSpireDevice call per map value, and the map's string keys are
            // not used.
            spireDevicesRepository.registerSpireDevice(d.toSpireDeviceInformation())
        }
    }
}
